/*
 * Checks BlockList's loaders by sheet, owner, signee, course access, sheet group and block set,
 * each with optional start and end bounds, and the used-slot counts they fill in. The loadUsed
 * variants keep only blocks with at least one signup, while the others also return empty blocks.
 * In each pair of bounds, null leaves that side open.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.ids;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.usedSlots;
import static wms.ss.data.Fixture.user;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlockListTest {

	@Test
	void listsASheetsBlocksWithUsage() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student"), other = user("Bo", "Other");
		Framework f = sheet(owner, 0, "Listing");
		Block first = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		Block second = block(owner, f, at(4, 13, 0), at(4, 14, 0), 2);
		Block third = block(owner, f, at(5, 9, 0), at(5, 10, 0), 2);
		// first ends with two signups, second with one, and third with none once its only signup
		// is deleted, which gives the counts 2, 1 and 0.
		signup(student, first);
		signup(other, first);
		signup(other, second);
		SlotSignup.deleteBySlotSignupId(signup(other, third).getSlotSignupId());

		BlockList all = BlockList.loadByFrameworkId(f.getFrameworkId());
		assertEquals(ids(List.of(first, second, third)), ids(all));
		assertEquals(List.of(2, 1, 0), usedSlots(all));
		// Bounds from day 4 at 0:00 to day 4 at 23:00 keep only the block that starts on day 4.
		assertEquals(ids(List.of(second)), ids(BlockList.loadByFrameworkId(f.getFrameworkId(), at(4, 0, 0), at(4, 23, 0))));

		BlockList forStudent = BlockList.loadByUserIdFrameworkId(student, f.getFrameworkId());
		assertEquals(ids(List.of(first, second, third)), ids(forStudent));
		// In a list loaded for a user, the block that user already holds shows -1 in place of its
		// count, and the others keep their real counts.
		assertEquals(List.of(-1, 1, 0), usedSlots(forStudent));
	}

	@Test
	void listsUsedBlocksByOwnerUserAndCourse() throws Exception {
		int owner = user("Ann", "Owner"), otherOwner = user("Oz", "Owner"), student = user("Cy", "Student"), other = user("Bo", "Other");
		int course = Fixture.course();
		Framework f = sheet(owner, 0, "Shared"), g = sheet(otherOwner, 0, "Not shared");
		new Access(owner, f.getFrameworkId(), course, Access.ACCESS_CATEGORY_COURSE).saveNew();
		Block shared = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		block(owner, f, at(4, 9, 0), at(4, 10, 0), 2);
		Block ownedInOthersSheet = block(owner, g, at(5, 9, 0), at(5, 10, 0), 2);
		Block othersInOthersSheet = block(otherOwner, g, at(6, 9, 0), at(6, 10, 0), 2);
		signup(student, shared);
		signup(other, shared);
		signup(student, ownedInOthersSheet);
		signup(other, othersInOthersSheet);

		// Blocks owned by owner count even when they sit in otherOwner's sheet g; the day-4 block
		// has no signups and is left out.
		BlockList owned = BlockList.loadUsedByOwnerUserId(owner);
		assertEquals(ids(List.of(shared, ownedInOthersSheet)), ids(owned));
		assertEquals(List.of(2, 1), usedSlots(owned));
		assertEquals(ids(List.of(ownedInOthersSheet)), ids(BlockList.loadUsedByOwnerUserId(owner, at(4, 0, 0), null)));
		BlockList students = BlockList.loadUsedByUserId(student);
		assertEquals(ids(List.of(shared, ownedInOthersSheet)), ids(students));
		// shared holds two signups yet counts as 1 in this single user's list, as it also does for
		// other below.
		assertEquals(List.of(1, 1), usedSlots(students));
		assertEquals(ids(List.of(shared)), ids(BlockList.loadUsedByUserId(student, null, at(3, 23, 0))));
		// Only f is shared with the course, and of f's blocks only shared has signups.
		assertEquals(ids(List.of(shared)), ids(BlockList.loadUsedByCourseId(course)));
		assertEquals(ids(List.of()), ids(BlockList.loadUsedByCourseId(course, at(4, 0, 0), null)));
		assertEquals(List.of(1), usedSlots(BlockList.loadUsedByUserIdAndCourseId(other, course)));
		assertEquals(ids(List.of()), ids(BlockList.loadUsedByUserIdAndCourseId(other, course, at(4, 0, 0), null)));
		// With 0 as user and course, neither one filters; the owner id matches the sheet's owner,
		// so the block owner owns in g is included.
		assertEquals(ids(List.of(ownedInOthersSheet, othersInOthersSheet)),
				ids(BlockList.loadUsedByUserIdOwnerIdAndCourseId(0, otherOwner, 0, null, null)));
		assertEquals(ids(List.of(ownedInOthersSheet)),
				ids(BlockList.loadUsedByUserIdOwnerIdAndCourseId(student, otherOwner, 0, null, null)));
	}

	@Test
	void listsBlocksByUserOwnerGroupCourseAndBlockSet() throws Exception {
		int owner = user("Ann", "Owner"), otherOwner = user("Oz", "Owner"), student = user("Cy", "Student");
		// newId gives group and block-set numbers no other test uses, so those loaders see only
		// this test's rows.
		int course = Fixture.course(), group = Fixture.newId(), set = Fixture.newId();
		Framework f = sheet(owner, group, "Grouped"), g = sheet(otherOwner, 0, "Shared");
		new Access(otherOwner, g.getFrameworkId(), course, Access.ACCESS_CATEGORY_COURSE).saveNew();
		Block inF = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		Block ownedInG = block(owner, g, at(4, 9, 0), at(4, 10, 0), 2);
		Block unusedInF = block(owner, f, at(5, 9, 0), at(5, 10, 0), 2);
		Block othersInG = block(otherOwner, g, at(6, 9, 0), at(6, 10, 0), 2);
		// The block-set id is written straight into the table, linking one block from each owner
		// in g.
		Fixture.exec("UPDATE wms_ss_block SET ss_block_set_id = ? WHERE ss_block_id IN (?, ?)", set, ownedInG.getBlockId(), othersInG.getBlockId());
		signup(student, inF);
		signup(student, othersInG);
		signup(user("Bo", "Other"), othersInG);

		assertEquals(ids(List.of(inF, othersInG)), ids(BlockList.loadByUserId(student)));
		assertEquals(ids(List.of(inF)), ids(BlockList.loadByUserId(student, null, at(3, 23, 0))));
		BlockList owned = BlockList.loadByOwnerUserId(owner);
		// Unlike loadUsedByOwnerUserId, this keeps unusedInF, whose count is 0.
		assertEquals(ids(List.of(inF, ownedInG, unusedInF)), ids(owned));
		assertEquals(List.of(1, 0, 0), usedSlots(owned));
		assertEquals(ids(List.of(ownedInG, unusedInF)), ids(BlockList.loadByOwnerUserId(owner, at(4, 0, 0), null)));
		// Matching goes by the sheet's group, so both of f's blocks match whatever their signups.
		assertEquals(ids(List.of(inF, unusedInF)), ids(BlockList.loadByGroupId(group)));
		assertEquals(ids(List.of(unusedInF)), ids(BlockList.loadByGroupId(group, at(4, 0, 0), at(5, 23, 0))));
		BlockList shared = BlockList.loadByCourseId(course);
		assertEquals(ids(List.of(ownedInG, othersInG)), ids(shared));
		// ownedInG has no signups and othersInG has two, both counted because no user is given.
		assertEquals(List.of(0, 2), usedSlots(shared));
		assertEquals(ids(List.of(ownedInG)), ids(BlockList.loadByCourseId(course, null, at(4, 23, 0))));
		assertEquals(ids(List.of(ownedInG, othersInG)), ids(BlockList.loadByBlockGroupId(set)));
		assertEquals(ids(List.of(othersInG)), ids(BlockList.loadByBlockGroupId(set, at(5, 0, 0), null)));
	}
}
