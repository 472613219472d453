/*
 * Exercises SheetGroup against the database in one ordered scenario, where later steps read data
 * made by earlier ones. It covers saving groups and finding an owner's default, and editing and
 * reloading a group. It resolves a group from a sheet, a block or a signup, and counts a user's
 * slots across the group. Deleting a group moves its sheets to the owner's default group, or to
 * group 0 when the default itself goes.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.ids;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.user;

import java.util.List;

import org.junit.jupiter.api.Test;

class SheetGroupTest {

	/**
	 * Saves a new group with an empty description and returns the saved instance, whose group id
	 * the test reads afterwards.
	 */
	private static SheetGroup group(int owner, String name, boolean isDefault) throws Exception {
		SheetGroup g = new SheetGroup();
		g.setOwnerUserPk1(owner);
		g.setName(name);
		g.setDescription("");
		g.setIsDefault(isDefault);
		g.saveNew();
		return g;
	}

	@Test
	void savesLoadsCountsAndDeletesSheetGroups() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		SheetGroup main = group(owner, "Main", true), extra = group(owner, "Extra", false);
		assertEquals(main.getGroupId(), SheetGroup.loadDefaultForOwnerId(owner).getGroupId());
		// An owner without a default group gets back a group whose id is 0, not null.
		assertEquals(0, SheetGroup.loadDefaultForOwnerId(student).getGroupId());

		SheetGroup loaded = SheetGroup.loadByGroupId(extra.getGroupId());
		assertFalse(loaded.getIsDefault());
		// The apostrophes check that save stores text holding quotes intact.
		loaded.setName("O'Neil's");
		loaded.setMaxTotalSlotsPerUser(3);
		loaded.save();
		SheetGroup edited = SheetGroup.loadByGroupId(extra.getGroupId());
		assertEquals(List.of("O'Neil's", 3, owner), List.of(edited.getName(), edited.getMaxTotalSlotsPerUser(), edited.getOwnerUserPk1()));
		// The lists are compared in order, so the order that the list loader returns counts.
		assertEquals(ids(List.of(main, extra)), ids(SheetGroupList.loadByOwnerUserId(owner)));

		Framework f = sheet(owner, extra.getGroupId(), "In extra");
		assertEquals(extra.getGroupId(), SheetGroup.loadByFrameworkId(f.getFrameworkId()).getGroupId());
		Block b = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		SlotSignup s = signup(student, b);
		signup(student, block(owner, f, at(4, 9, 0), at(4, 10, 0), 2));
		assertEquals(extra.getGroupId(), SheetGroup.loadByBlockId(b.getBlockId()).getGroupId());
		assertEquals(extra.getGroupId(), SheetGroup.loadBySlotSignupId(s.getSlotSignupId()).getGroupId());
		// A sheet made with group 0 belongs to no group, so the block lookup yields id 0.
		assertEquals(0, SheetGroup.loadByBlockId(block(owner, sheet(owner, 0, "No group"), at(5, 9, 0), at(5, 10, 0), 2).getBlockId()).getGroupId());
		// The student has one signup on each of two blocks in Extra, on days 3 and 4, so the total
		// is 2; from day 4 onward with no end, only the day 4 slot counts, giving 1.
		assertEquals(2, edited.usageTotalByUser(student));
		assertEquals(1, edited.usageByUserByTimeRange(student, at(4, 0, 0), null));

		SheetGroup.deleteByGroupId(extra.getGroupId());
		assertEquals(0, SheetGroup.loadByGroupId(extra.getGroupId()).getGroupId());
		// Deleting Extra moves its sheet to the owner's default group, Main.
		assertEquals(main.getGroupId(), Framework.loadByFrameworkId(f.getFrameworkId()).getGroupId());
		assertEquals(ids(List.of(main)), ids(SheetGroupList.loadByOwnerUserId(owner)));

		SheetGroup.deleteByGroupId(main.getGroupId());
		// With the default group gone too, the sheet is left in group 0.
		assertEquals(0, Framework.loadByFrameworkId(f.getFrameworkId()).getGroupId());
	}
}
