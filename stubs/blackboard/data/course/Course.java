/*
 * Stand-in for Blackboard's blackboard.data.course.Course (see README): a course known by its Id.
 */
package blackboard.data.course;

import blackboard.persist.Id;

public class Course {

	private final Id id;

	public Course(Id id) {
		this.id = id;
	}

	public Id getId() {
		return id;
	}
}
