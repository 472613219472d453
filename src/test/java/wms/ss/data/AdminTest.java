/*
 * Saves admins for two sheets, then checks the lists per sheet and per admin user, their
 * membership tests by pk, user id and Blackboard user, and deletion by admin id.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wms.ss.data.Fixture.ids;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.user;

import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.List;

import org.junit.jupiter.api.Test;

class AdminTest {

	@Test
	void storesListsAndDeletesSheetAdmins() throws Exception {
		int owner = user("Ann", "Owner"), first = user("Al", "First"), second = user("Bo", "Second");
		Framework f = sheet(owner, 0, "Admined"), g = sheet(owner, 0, "Also admined");
		// second is saved before first, yet the list below puts first ahead, so entries follow
		// user pk, not insertion order.
		Admin secondOfF = new Admin(f.getFrameworkId(), second, owner);
		secondOfF.saveNew();
		Admin firstOfF = new Admin(f.getFrameworkId(), first, owner);
		firstOfF.saveNew();
		new Admin(g.getFrameworkId(), first, owner).saveNew();
		// getUserId gives the admin's Blackboard user_id, which Fixture sets to u plus the pk.
		assertEquals("u" + first, firstOfF.getUserId());

		AdminList ofF = AdminList.loadAllAdminByFrameworkId(f.getFrameworkId());
		assertEquals(List.of(first, second), List.of(ofF.getAdminPkAt(0), ofF.getAdminPkAt(1)));
		assertTrue(ofF.hasUserPk(second));
		// The sheet's owner is absent from its admin list; only Admin rows count.
		assertFalse(ofF.hasUserPk(owner));
		assertTrue(ofF.hasUserId("u" + first));
		assertFalse(ofF.hasUserId("u" + owner));
		assertTrue(ofF.hasBbUser(new User(new Id(second))));

		AdminList ofFirst = AdminList.loadAllAdminByAdminUserPk(first);
		assertEquals(ids(List.of(f, g)), List.of(((Admin) ofFirst.get(0)).getFrameworkId(), ((Admin) ofFirst.get(1)).getFrameworkId()));

		// Deleting by admin id removes just that row.
		Admin.deleteByAdminId(secondOfF.getAdminId());
		AdminList left = AdminList.loadAllAdminByFrameworkId(f.getFrameworkId());
		assertEquals(1, left.size());
		assertFalse(left.hasUserPk(second));
	}
}
