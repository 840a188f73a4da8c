/*
 * Converts in both directions between a list of bill id strings and a set of
 * MainSupplierBillIdList beans. Each direction builds a fresh collection and ignores the
 * destination passed in. A null or empty input gives null rather than an empty collection.
 */
package ru.mirono.spg.merchant.util.converter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.dozer.DozerConverter;
import org.springframework.util.CollectionUtils;

import ru.mirono.spg.dbaccess.model.MainSupplierBillIdList;

public class MainSupplierBillIdListConverter extends DozerConverter<List<String>, Set<MainSupplierBillIdList>> {
    public MainSupplierBillIdListConverter() {
        // Generic class literals do not exist, so the raw List and Set classes are cast through
        // Class<?> to satisfy the typed constructor.
        super((Class<List<String>>) (Class<?>) List.class, (Class<Set<MainSupplierBillIdList>>) (Class<?>) Set.class);
    }

    @Override
    public List<String> convertFrom(Set<MainSupplierBillIdList> source, List<String> destination) {
        if (!CollectionUtils.isEmpty(source)) {
            destination = new ArrayList<String>();
            // The list follows the source set's iteration order, one id per bean.
            for (MainSupplierBillIdList mainSupplierBillIdBean: source) {
                destination.add(mainSupplierBillIdBean.getMainSupplierBillId());
            }
            return destination;
        } else return null;
    }

    @Override
    public Set<MainSupplierBillIdList> convertTo(List<String> source, Set<MainSupplierBillIdList> destination) {
        if (!CollectionUtils.isEmpty(source)) {
            // Every string gets a new bean with a random GUID, so converting the same list twice
            // yields beans with different GUIDs.
            destination = new HashSet<MainSupplierBillIdList>();
            for (String mainSupplierBillId: source) {
                MainSupplierBillIdList mainSupplierBillIdBean = new MainSupplierBillIdList();
                mainSupplierBillIdBean.setGuid(UUID.randomUUID().toString());
                mainSupplierBillIdBean.setMainSupplierBillId(mainSupplierBillId);
                destination.add(mainSupplierBillIdBean);
            }
            return destination;
        } else return null;
    }
}
