package ru.mirono.schemas.report.service.types.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArraySrtingType", propOrder = {
    "string"
})
public class ArraySrtingType {

    @XmlElement(required = true)
    protected List<String> string;

    // This is a live list with no setter, so add strings through it. It never returns null: a
    // missing list is created empty on the first call.
    public List<String> getString() {
        if (string == null) {
            string = new ArrayList<String>();
        }
        return this.string;
    }

}
