package kd.bos.list;

/**
 * Kind of sequence (row number) column. Ordinary columns are NotSeq.
 */
public enum SeqColumnType {
	/**
	 * Declaration order sets ordinal(): NotSeq is 0, EntitySeq is 1.
	 */
	NotSeq, EntitySeq
}
