// Stand-in for the host platform: format settings of the running system, written from BillList's calls.
package kd.bos.entity.datamodel;

public class FmtInfoUtils {
    /** Whether quantities use the material's precision (system property "fmt.materialprecision"). */
    public static boolean applyMaterialPrecision() {
        return Boolean.getBoolean("fmt.materialprecision");
    }
}
