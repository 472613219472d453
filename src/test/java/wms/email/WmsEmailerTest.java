/*
 * Checks WmsEmailer against the SmtpServer extension, which points mail.smtp.host and
 * mail.smtp.port at a fresh local server before each test. A plain send arrives intact, and a
 * malformed recipient throws AddressException with nothing delivered. With both settings cleared,
 * the session falls back to its built-in host on port 25.
 */
package wms.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import javax.mail.Session;
import javax.mail.internet.AddressException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class WmsEmailerTest {

	@RegisterExtension
	SmtpServer smtp = new SmtpServer();

	@Test
	void sendsThroughTheServerThatTheSettingsName() throws Exception {
		new WmsEmailer().sendMessage("from@example.test", "to@example.test", "Hello", "The text.");
		smtp.assertMails("to@example.test | from@example.test | Hello | The text.");
	}

	@Test
	void refusesAMalformedAddressBeforeSendingAnything() throws Exception {
		assertThrows(AddressException.class,
				() -> new WmsEmailer().sendMessage("from@example.test", "<to@example.test", "Hello", "The text."));
		smtp.assertMails();
	}

	@Test
	void keepsTheCollegeServerWhenNoServerIsSet() {
		// Clearing the settings the extension set leaves getEmailSession only its own defaults.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		Session s = new WmsEmailer().getEmailSession();
		assertEquals(List.of("mailgate.college.example", "25"),
				List.of(s.getProperty("mail.smtp.host"), s.getProperty("mail.smtp.port")));
	}
}
