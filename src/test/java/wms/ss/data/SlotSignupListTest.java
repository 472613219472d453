/*
 * Checks every SlotSignupList loader against the database: by user, block, block owner, group,
 * sheet, course and block set. Each loader is also checked with an optional start and end bound.
 * Loaders whose row order isn't under test are compared through sorted ids, while the by-block
 * list is compared in its own order.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.ids;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.user;

import java.util.List;

import org.junit.jupiter.api.Test;

class SlotSignupListTest {

	/**
	 * Sorts the ids in natural order (a null comparator), so the comparison ignores the order the
	 * loader returns.
	 */
	private static List<Integer> sortedIds(List<?> items) {
		List<Integer> ids = ids(items);
		ids.sort(null);
		return ids;
	}

	@Test
	void listsAUsersSignupsAndABlocksSignupsByName() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		Framework f = sheet(owner, 0, "Lists");
		Block early = block(owner, f, at(3, 9, 0), at(3, 10, 0), 5);
		Block late = block(owner, f, at(4, 9, 0), at(4, 10, 0), 5);
		SlotSignup mine = signup(student, early), mineLate = signup(student, late);
		SlotSignup zed = signup(user("Al", "Zed"), early), bee = signup(user("Bo", "Abel"), early), al = signup(user("Al", "Abel"), early);

		assertEquals(ids(List.of(mine, mineLate)), sortedIds(SlotSignupList.loadByUserId(student)));
		// Only the day 4 block falls between 0:00 and 23:00 of day 4.
		SlotSignupList lateOnly = SlotSignupList.loadByUserId(student, at(4, 0, 0), at(4, 23, 0));
		assertEquals(ids(List.of(mineLate)), ids(lateOnly));
		// The list rows carry the signer's last name as well as the signup itself.
		assertEquals("Student", ((SlotSignup) lateOnly.get(0)).getUserLastName());
		// The block's list is ordered by last name, then first name: Al Abel, Bo Abel, Cy Student,
		// Al Zed.
		assertEquals(ids(List.of(al, bee, mine, zed)), ids(SlotSignupList.loadByBlockId(early.getBlockId())));
	}

	@Test
	void listsSignupsByOwnerGroupSheetCourseAndBlockSet() throws Exception {
		int owner = user("Ann", "Owner"), otherOwner = user("Oz", "Owner"), cy = user("Cy", "Student"), bo = user("Bo", "Other");
		// The group and set values are just fresh ids, stored on a sheet and on blocks below.
		int course = Fixture.course(), group = Fixture.newId(), set = Fixture.newId();
		Framework f = sheet(owner, group, "Grouped"), g = sheet(otherOwner, 0, "Shared");
		// Granting the course access to the other owner's sheet g is what lets loadByCourseId find
		// g's signups.
		new Access(otherOwner, g.getFrameworkId(), course, Access.ACCESS_CATEGORY_COURSE).saveNew();
		Block inF = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		Block ownedInG = block(owner, g, at(4, 9, 0), at(4, 10, 0), 2);
		Block othersInG = block(otherOwner, g, at(5, 9, 0), at(5, 10, 0), 2);
		// Puts inF and othersInG into the same block set straight in SQL, across two sheets of two
		// owners.
		Fixture.exec("UPDATE wms_ss_block SET ss_block_set_id = ? WHERE ss_block_id IN (?, ?)", set, inF.getBlockId(), othersInG.getBlockId());
		SlotSignup cyInF = signup(cy, inF), boInOwned = signup(bo, ownedInG), cyInOthers = signup(cy, othersInG), boInOthers = signup(bo, othersInG);

		// Ownership is judged by block, not sheet: boInOwned counts although sheet g is the other
		// owner's, while the signups on the other owner's block don't.
		assertEquals(ids(List.of(cyInF, boInOwned)), sortedIds(SlotSignupList.loadByOwnerUserId(owner)));
		SlotSignupList ownedLater = SlotSignupList.loadByOwnerUserId(owner, at(4, 0, 0), null);
		assertEquals(ids(List.of(boInOwned)), ids(ownedLater));
		// A list row also carries the signer's user id, "u" followed by the pk, and the first
		// name.
		assertEquals(List.of("u" + bo, "Bo", "Other"), List.of(((SlotSignup) ownedLater.get(0)).getUserId(),
				((SlotSignup) ownedLater.get(0)).getUserFirstName(), ((SlotSignup) ownedLater.get(0)).getUserLastName()));
		assertEquals(ids(List.of(cyInF)), ids(SlotSignupList.loadByGroupId(group)));
		// The group's only signup is on day 3, so a start of day 4 leaves nothing.
		assertEquals(ids(List.of()), ids(SlotSignupList.loadByGroupId(group, at(4, 0, 0), null)));
		assertEquals(ids(List.of(boInOwned, cyInOthers, boInOthers)), sortedIds(SlotSignupList.loadByFrameworkId(g.getFrameworkId())));
		// A null start leaves the range open below; the day 4 23:00 end drops the day 5 block.
		assertEquals(ids(List.of(boInOwned)), ids(SlotSignupList.loadByFrameworkId(g.getFrameworkId(), null, at(4, 23, 0))));
		assertEquals(ids(List.of(boInOwned, cyInOthers, boInOthers)), sortedIds(SlotSignupList.loadByCourseId(course)));
		// From day 5, only the two signups on the other owner's day 5 block remain.
		assertEquals(ids(List.of(cyInOthers, boInOthers)), sortedIds(SlotSignupList.loadByCourseId(course, at(5, 0, 0), null)));
		assertEquals(ids(List.of(cyInF, cyInOthers, boInOthers)), sortedIds(SlotSignupList.loadByBlockGroupId(set)));
		// Of the set's blocks, only inF ends before day 3 23:00.
		assertEquals(ids(List.of(cyInF)), ids(SlotSignupList.loadByBlockGroupId(set, null, at(3, 23, 0))));
	}
}
