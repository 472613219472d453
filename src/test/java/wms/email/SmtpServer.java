package wms.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A real SMTP server (GreenMail) on a free local port for each test, named to WmsEmailer by the
 * settings mail.smtp.host and mail.smtp.port.
 */
public class SmtpServer implements BeforeEachCallback, AfterEachCallback {

	private GreenMail greenMail;

	@Override
	public void beforeEach(ExtensionContext context) {
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", Integer.toString(greenMail.getSmtp().getPort()));
	}

	@Override
	public void afterEach(ExtensionContext context) {
		greenMail.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	/** Asserts the mails that arrived, in any order, each as "to | from | subject | text". */
	public void assertMails(String... expected) throws Exception {
		List<String> arrived = new ArrayList<>();
		for (MimeMessage m : greenMail.getReceivedMessages())
			arrived.add(String.join(" | ", m.getAllRecipients()[0].toString(), m.getFrom()[0].toString(),
					m.getSubject(), m.getContent().toString()));
		List<String> wanted = new ArrayList<>(Arrays.asList(expected));
		Collections.sort(arrived);
		Collections.sort(wanted);
		assertEquals(wanted, arrived);
	}
}
