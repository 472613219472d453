/*
 * Saves course and user access rows for two sheets, then checks each AccessList loader, the list's
 * category checks and in-memory removal, and an edit saved through Access.save.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.user;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AccessTest {

	/**
	 * Keeps the list order, so the assertions check order as well as content.
	 */
	private static List<Integer> pks(AccessList al) {
		List<Integer> pks = new ArrayList<>();
		for (int i = 0; i < al.size(); i++)
			pks.add(al.getPkAt(i));
		return pks;
	}

	@Test
	void storesAndListsSheetAccess() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		int course = Fixture.course(), laterCourse = Fixture.course();
		Framework f = sheet(owner, 0, "Shared"), other = sheet(owner, 0, "Other");
		new Access(owner, f.getFrameworkId(), laterCourse, Access.ACCESS_CATEGORY_COURSE).saveNew();
		new Access(owner, f.getFrameworkId(), student, Access.ACCESS_CATEGORY_USER).saveNew();
		new Access(owner, f.getFrameworkId(), course, Access.ACCESS_CATEGORY_COURSE).saveNew();
		new Access(owner, other.getFrameworkId(), student, Access.ACCESS_CATEGORY_USER).saveNew();

		AccessList all = AccessList.loadAllAccessByFrameworkId(f.getFrameworkId());
		// Courses come first, then users, each sorted by pk: student has the smallest pk yet is
		// last, and laterCourse, inserted first, follows course.
		assertEquals(List.of(course, laterCourse, student), pks(all));
		assertEquals(List.of(course, laterCourse), pks(AccessList.loadCourseAccessByFrameworkId(f.getFrameworkId())));
		assertEquals(List.of(student), pks(AccessList.loadUserAccessByFrameworkId(f.getFrameworkId())));
		// A framework id of 0 matches every sheet, so student's rows on both sheets count.
		assertEquals(2, AccessList.loadAnyAccessByAnyIdAndFrameworkId("user", student, 0).size());
		assertEquals(List.of(course), pks(AccessList.loadAnyAccessByAnyIdAndFrameworkId(Access.ACCESS_CATEGORY_ALL, course, f.getFrameworkId())));

		assertTrue(all.hasUser(new User(new Id(student))));
		// hasUser and hasCourse match a pk only within their own category.
		assertFalse(all.hasUser(new User(new Id(course))));
		assertFalse(all.hasCourse(new Course(new Id(student))));
		// removeCourse changes this list only; the reload below still finds the course row.
		all.removeCourse(new Course(new Id(course)));
		assertFalse(all.hasCourse(new Course(new Id(course))));
		assertTrue(all.hasCourse(new Course(new Id(laterCourse))));
		assertEquals(List.of(laterCourse, student), pks(all));

		Access edited = (Access) all.get(0);
		int newcomer = user("Nu", "Comer");
		// Nulling date_updated lets the check below prove that save sets it.
		Fixture.exec("UPDATE wms_ss_access SET date_updated = NULL WHERE ss_access_id = ?", edited.getAccessId());
		edited.setAllowedPk(newcomer);
		edited.setAccessCategory(Access.ACCESS_CATEGORY_USER);
		// The edited row, formerly laterCourse's, moves to the user list after student, whose pk
		// is lower, and keeps its owner.
		edited.save();
		assertEquals(List.of(course), pks(AccessList.loadCourseAccessByFrameworkId(f.getFrameworkId())));
		AccessList users = AccessList.loadUserAccessByFrameworkId(f.getFrameworkId());
		assertEquals(List.of(student, newcomer), pks(users));
		assertEquals(owner, ((Access) users.get(1)).getOwnerUserPk1());
		assertNotNull(((Access) users.get(1)).getDateUpdated());
	}
}
