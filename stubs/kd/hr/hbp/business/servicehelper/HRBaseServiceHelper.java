// Stand-in for the platform: reads and writes one entity's rows in the in-memory entity store.
package kd.hr.hbp.business.servicehelper;

import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return EntityStore.select(entityName, fields, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return queryOne(fields, filters, null);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = EntityStore.select(entityName, fields, filters, orderBy, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, byId(pk));
    }

    public DynamicObject queryOriginalOne(String fields, Object pk) {
        return queryOne(fields, byId(pk));
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(EntityStore.select(entityName, fields, filters, null, 0));
        return rows;
    }

    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters) {
        return queryDataSet(algoKey, fields, filters, null, 0);
    }

    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters, String orderBy, int top) {
        List<String> selectList = DynamicObject.fields(fields);
        Iterator<DynamicObject> rows = EntityStore.select(entityName, fields, filters, orderBy, top).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = rows.next();
                return new Row() {
                    @Override
                    public Long getLong(int index) {
                        return getLong(selectList.get(index));
                    }

                    @Override
                    public Long getLong(String field) {
                        return DynamicObject.raw(row.get(field)) == null ? null : row.getLong(field);
                    }
                };
            }

            @Override
            public void close() {
            }
        };
    }

    public boolean isExists(QFilter[] filters) {
        return !EntityStore.select(entityName, "id", filters, null, 1).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    public int count(String entityName, QFilter[] filters) {
        return EntityStore.select(entityName, "id", filters, null, 0).size();
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne("", pk);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[] {new QFilter("id", "in", pks)});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            EntityStore.save(entityName, row);
        }
        return rows;
    }

    public Object saveOne(DynamicObject row) {
        return EntityStore.save(entityName, row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void delete(Object[] pks) {
        EntityStore.delete(entityName, new QFilter[] {new QFilter("id", "in", pks)});
    }

    public void deleteOne(Object pk) {
        EntityStore.delete(entityName, byId(pk));
    }

    public void deleteByFilter(QFilter[] filters) {
        EntityStore.delete(entityName, filters);
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[] {new QFilter("id", "=", pk)};
    }
}
