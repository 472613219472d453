/*
 * Stand-in for Blackboard's blackboard.data.user.User (see README): a user known by its Id.
 */
package blackboard.data.user;

import blackboard.persist.Id;

public class User {

	private final Id id;

	public User(Id id) {
		this.id = id;
	}

	public Id getId() {
		return id;
	}
}
