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

	@Test
	void listsAUsersSignupsAndABlocksSignupsByName() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		Framework f = sheet(owner, 0, "Lists");
		Block early = block(owner, f, at(3, 9, 0), at(3, 10, 0), 5);
		Block late = block(owner, f, at(4, 9, 0), at(4, 10, 0), 5);
		SlotSignup mine = signup(student, early), mineLate = signup(student, late);
		SlotSignup zed = signup(user("Al", "Zed"), early), bee = signup(user("Bo", "Abel"), early), al = signup(user("Al", "Abel"), early);

		List<Integer> studentIds = ids(SlotSignupList.loadByUserId(student));
		studentIds.sort(null);
		assertEquals(ids(List.of(mine, mineLate)), studentIds);
		SlotSignupList lateOnly = SlotSignupList.loadByUserId(student, at(4, 0, 0), at(4, 23, 0));
		assertEquals(ids(List.of(mineLate)), ids(lateOnly));
		assertEquals("Student", ((SlotSignup) lateOnly.get(0)).getUserLastName());
		assertEquals(ids(List.of(al, bee, mine, zed)), ids(SlotSignupList.loadByBlockId(early.getBlockId())));
	}
}
