/*
 * Stand-in for Blackboard's blackboard.persist.Id (see README): the id of a row, made from its
 * primary key.
 */
package blackboard.persist;

public class Id {

	private final int pk;

	public Id(int pk) {
		this.pk = pk;
	}

	/**
	 * The external form _PK_1, e.g. _42_1 for the primary key 42.
	 */
	public String toExternalString() {
		return "_" + pk + "_1";
	}
}
