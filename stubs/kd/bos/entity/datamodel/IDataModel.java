// Stand-in for the platform: a form's data model.
package kd.bos.entity.datamodel;

public interface IDataModel {
    void setValue(String name, Object value);
}
