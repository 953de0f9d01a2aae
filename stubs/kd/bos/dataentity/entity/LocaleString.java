// Stand-in for the host platform: a localized text, written from BillList's calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class LocaleString implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;

    @JsonCreator
    public LocaleString(String text) {
        this.text = text;
    }

    @JsonValue
    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
