/*
 * Spring repository "banksDao" that applies the inherited generic Hibernate CRUD operations to the
 * Banks entity and adds nothing else.
 */
package ru.mirono.spg.dbaccess.dao.internal;

import org.springframework.stereotype.Repository;

import ru.mirono.spg.dbaccess.dao.BanksDao;
import ru.mirono.spg.dbaccess.dao.common.GenericDao;
import ru.mirono.spg.dbaccess.model.Banks;

@Repository("banksDao")
public class BanksDaoImpl extends GenericDao<Banks> implements BanksDao {
    public BanksDaoImpl() {
        super(Banks.class);
    }
}
