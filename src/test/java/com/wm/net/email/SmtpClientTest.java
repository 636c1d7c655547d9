/*
 * Sends mail with SmtpClient to a Wiser SMTP server started on a free loopback port, then inspects
 * what the server received. Each sending test starts its own server and stops it in a finally
 * block. The failure tests take a port from freePort and start no server there, so the connection
 * is refused.
 */
package com.wm.net.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/** SmtpClient sending through javax.mail to a SubEtha SMTP server on loopback. */
public class SmtpClientTest {

	/**
	 * Binding port 0 lets the system choose a free port. The socket closes at the end of the try,
	 * which leaves the number free for a server to take or for a connect to be refused.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static Wiser wiser(int port) throws Exception {
		Wiser wiser = new Wiser(port);
		wiser.setHostname("localhost");
		wiser.getServer().setBindAddress(java.net.InetAddress.getByName("127.0.0.1"));
		wiser.start();
		return wiser;
	}

	@Test
	public void sendsMultipartMessage() throws Exception {
		int port = freePort();
		Wiser wiser = wiser(port);
		try {
			SmtpClient c = new SmtpClient("127.0.0.1", String.valueOf(port));
			c.setFrom("a@example.com");
			c.setTo("b@example.com, c@example.com");
			c.setSubject("Hello");
			c.addBodyPart("first part", null, "text/plain");
			c.addBodyPart("<p>second</p>", null, "text/html");
			c.send();
			// Wiser records one message per recipient, so the two addresses given to setTo yield
			// two messages.
			assertEquals(2, wiser.getMessages().size());
			WiserMessage m = wiser.getMessages().get(0);
			assertEquals("a@example.com", m.getEnvelopeSender());
			MimeMessage mm = m.getMimeMessage();
			assertEquals("Hello", mm.getSubject());
			MimeMultipart mp = (MimeMultipart) mm.getContent();
			assertEquals(2, mp.getCount());
			// Parts keep the order in which they were added, so part 0 is the plain text.
			assertEquals("first part", mp.getBodyPart(0).getContent());
		} finally {
			wiser.stop();
		}
	}

	@Test
	public void sendsMimeStreamToTheClientsServer() throws Exception {
		int port = freePort();
		Wiser wiser = wiser(port);
		try {
			SmtpClient c = new SmtpClient("127.0.0.1", String.valueOf(port));
			// The stream is a complete message with its own headers, so no setFrom or setTo is
			// needed.
			c.setMimeObject(new ByteArrayInputStream("From: a@example.com\r\nTo: b@example.com\r\nSubject: Raw\r\n\r\nbody\r\n".getBytes()));
			c.send();
			assertEquals(1, wiser.getMessages().size());
			assertEquals("Raw", wiser.getMessages().get(0).getMimeMessage().getSubject());
		} finally {
			wiser.stop();
		}
	}

	@Test
	public void refusedConnectionFailsSend() throws Exception {
		SmtpClient c = new SmtpClient("127.0.0.1", String.valueOf(freePort()));
		c.setFrom("a@example.com");
		c.setTo("b@example.com");
		c.setContent("x", "text/plain");
		try {
			c.send();
			fail("sent without a server");
		} catch (MessagingException e) {
			// The message must mention the connect, which makes the failure a connect error rather
			// than some other MessagingException.
			assertTrue(e.toString(), e.getMessage().contains("connect"));
		}
	}

	@Test
	public void failedSendClosesAttachedFiles() throws Exception {
		// The check below compares canonical paths, so a temp directory reached through a link
		// still matches.
		File f = File.createTempFile("att", ".txt").getCanonicalFile();
		Files.write(f.toPath(), "data".getBytes());
		SmtpClient c = new SmtpClient("127.0.0.1", String.valueOf(freePort()));
		c.setFrom("a@example.com");
		c.setTo("b@example.com");
		c.addBodyPart(null, f.getPath());
		try {
			c.send();
			fail("sent without a server");
		} catch (MessagingException e) {
		}
		int open = 0;
		// Each entry of /proc/self/fd on Linux links to a file this process has open. Counting the
		// entries that resolve to the attachment shows whether the failed send left it open.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalFile().equals(f))
				open++;
		assertEquals(0, open);
		f.delete();
	}

	@Test(expected = EmailException.class)
	public void missingRecipientIsRejected() throws Exception {
		// A recipient list holding only a blank is refused at setTo, before any connection is
		// made.
		new SmtpClient("127.0.0.1", "25").setTo(" ");
	}
}
