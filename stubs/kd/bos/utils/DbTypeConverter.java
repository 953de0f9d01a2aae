// Stand-in for the host platform: converts a value to the Java type of a JDBC column type, written from BillList's calls.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public class DbTypeConverter {
    public static Object safeConvert(int dbType, Object value) {
        if (value == null) {
            return null;
        }
        try {
            String s = value.toString().trim();
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Long ? value : Long.valueOf(new BigDecimal(s).longValueExact());
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return value instanceof Integer ? value : Integer.valueOf(new BigDecimal(s).intValueExact());
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return value instanceof BigDecimal ? value : new BigDecimal(s);
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            return value;
        }
    }
}
