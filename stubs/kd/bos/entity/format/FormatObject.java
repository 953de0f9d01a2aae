// Stand-in for the host platform: a user's number/date display format, written from BillList's calls.
package kd.bos.entity.format;

import java.io.Serializable;

public class FormatObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
