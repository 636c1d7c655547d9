package com.wm.lang.xql;

/**
Represents a single value in the subscript ([]) operator. The single value
<b>can</b> be a negative integer, which are "reversed" - i.e., [-1] is the
last item in the current list.
<p>
While instantiating an instance of this class, the <b>index</b> value is
set to the value specified.
@see IndexRange
*/
class CachedSingleIndex implements SubscriptArgument
{
    int             index;

    CachedSingleIndex(int pIndex)
    {
        index = pIndex;
    }

    /**
     * A resolved index that is negative, or not above the last one added, adds nothing and returns
     * previousMaxIndex unchanged. An index at or past the end is not checked here.
     */
    public int addToResults(
        int previousMaxIndex,
        ResultSet leftOperandResults,
        ResultSet pResults
    )
    {
        int actualIndex =
            (index >= 0) ? index : index + leftOperandResults.getSize();
        if (actualIndex >= 0 && actualIndex > previousMaxIndex)
        {
            pResults.addValue(leftOperandResults, actualIndex);
            previousMaxIndex = actualIndex;
        }
        return previousMaxIndex;
    }

    /**
     * True when the index falls inside the list: with 3 results, 2 and -3 give true, while 3 and
     * -4 give false.
     */
    public boolean  getBoolean(ResultSet leftOperandResults)
    {
        if (index >= 0)
            return index < leftOperandResults.getSize();
        else
            return index + leftOperandResults.getSize() >= 0;
    }

    public int getFirstIndex()
    {
        return index;
    }

    public String toXmlString()
    {
        return "<index>" + index + "</index>\n";
    }
    
    public String toXqlString()
    {
        return "" + index;
    }
}
