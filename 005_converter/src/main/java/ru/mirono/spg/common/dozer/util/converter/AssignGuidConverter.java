package ru.mirono.spg.common.dozer.util.converter;

import org.dozer.DozerConverter;

import ru.mirono.spg.dbaccess.model.GuidEntity;

public class AssignGuidConverter extends DozerConverter<GuidEntity,Object> {
    public AssignGuidConverter () {
        super(GuidEntity.class, Object.class);
    }

    /**
     * The source value is ignored. The existing destination gets a guid and is returned, so a null
     * destination stays null.
     */
    @Override
    public GuidEntity convertFrom(Object s, GuidEntity d) {
        //This converter operates only one direction - from any object to database object
        if (d != null) {
            d.assignGuid();
        }
        return d;
    }

    @Override
    public Object convertTo(GuidEntity s, Object d) {
        return d;
    }
}
