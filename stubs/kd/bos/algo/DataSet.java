// Stand-in for the host platform: a forward-only result set of query rows, written from BillList's calls.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;

public interface DataSet extends Iterator<DynamicObject>, AutoCloseable {
    @Override
    void close();
}
