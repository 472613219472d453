package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static wms.ss.data.Fixture.user;

import blackboard.persist.Id;

import org.junit.jupiter.api.Test;

class DataUtilTest {

	@Test
	void looksUpBlackboardPrimaryKeys() throws Exception {
		assertEquals(42, DataUtil.getPkFromBbId(new Id(42)));

		int active = user("Al", "Active"), inactive = user("In", "Active");
		Fixture.exec("UPDATE users SET row_status = 1 WHERE pk1 = ?", inactive);
		assertEquals(active, DataUtil.getUserPkFromUserId("u" + active));
		assertEquals(0, DataUtil.getUserPkFromUserId("u" + inactive));
		assertEquals(0, DataUtil.getUserPkFromUserId("O'Hara"));

		int course = Fixture.course(), closed = Fixture.course();
		Fixture.exec("UPDATE course_main SET row_status = 1 WHERE pk1 = ?", closed);
		assertEquals(course, DataUtil.getCoursePkFromCourseId("C" + course));
		assertEquals(0, DataUtil.getCoursePkFromCourseId("C" + closed));
		assertArrayEquals(new String[] { "C" + course }, DataUtil.getCourseIdListFromSubstring("c" + course));
		assertArrayEquals(new String[0], DataUtil.getCourseIdListFromSubstring("c" + closed));
	}
}
