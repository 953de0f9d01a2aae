// Stand-in for the host platform: the tip text of a control, from design metadata, written from BillList's calls.
package kd.bos.entity;

import java.io.Serializable;

public class Tips implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
