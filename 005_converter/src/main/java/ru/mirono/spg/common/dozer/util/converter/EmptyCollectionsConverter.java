/*
 * When Dozer maps a NullEmptyCollections source into any object, this converter calls
 * setToNullEmptyCollections on that source as a side effect and hands back the destination
 * unchanged.
 */
package ru.mirono.spg.common.dozer.util.converter;

import org.dozer.DozerConverter;

import ru.mirono.spg.common.model.NullEmptyCollections;

public class EmptyCollectionsConverter extends DozerConverter<NullEmptyCollections, Object> {

    public EmptyCollectionsConverter() {
        super(NullEmptyCollections.class, Object.class);
    }

    @Override
    public Object convertTo(NullEmptyCollections s, Object d) {
        if (s != null) {
            s.setToNullEmptyCollections();
        }
        return d;
    }

    @Override
    public NullEmptyCollections convertFrom(Object s, NullEmptyCollections d) {
        // The reverse direction does nothing and returns the destination unchanged.
        return d;
    }

}
