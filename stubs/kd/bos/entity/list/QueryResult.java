// Stand-in for the host platform: the outcome of one list query (rows, counts, summaries, formats), written from BillList's calls.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;

public class QueryResult {
    private final DynamicObjectCollection collection;
    private final int dataCount;
    private final int billDataCount;
    private final List<SummaryResult> summaryResults;
    private final NumberFormatProvider numberFormatProvider;

    public QueryResult(DynamicObjectCollection collection, int dataCount, int billDataCount,
            List<SummaryResult> summaryResults, NumberFormatProvider numberFormatProvider) {
        this.collection = collection;
        this.dataCount = dataCount;
        this.billDataCount = billDataCount;
        this.summaryResults = summaryResults;
        this.numberFormatProvider = numberFormatProvider;
    }

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public int getDataCount() {
        return dataCount;
    }

    public int getBillDataCount() {
        return billDataCount;
    }

    public List<SummaryResult> getSummaryResults() {
        return summaryResults;
    }

    public NumberFormatProvider getNumberFormatProvider() {
        return numberFormatProvider;
    }
}
