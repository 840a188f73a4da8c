/*
 * When Dozer maps any object into an UpdatableEntity, this converter calls populateCurrentDate on
 * that entity and returns the same instance.
 */
package ru.mirono.spg.common.dozer.util.converter;

import org.dozer.DozerConverter;

import ru.mirono.spg.dbaccess.model.UpdatableEntity;

public class PopulateCurrentDateConverter extends DozerConverter<UpdatableEntity,Object> {
    public PopulateCurrentDateConverter () {
        super(UpdatableEntity.class, Object.class);
    }

    @Override
    public UpdatableEntity convertFrom(Object s, UpdatableEntity d) {
        //This converter operates only one direction - from any object to database object
        if (d != null) {
            // A null destination is skipped and returned as null.
            d.populateCurrentDate();
        }
        return d;
    }

    @Override
    public Object convertTo(UpdatableEntity s, Object d) {
        // The entity-to-object direction returns the destination as given.
        return d;
    }
}
