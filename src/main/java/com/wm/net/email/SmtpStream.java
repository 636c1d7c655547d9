package com.wm.net.email;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Sends a message that is already MIME text over SMTP (RFC 5321) as it is: the sender and
 * recipients go in the envelope, the headers are written to getOutputStream() and sendMessage()
 * copies the rest of the input stream. The server is the one of the given mail properties
 * mail.smtp.host (or mail.host, default localhost) and mail.smtp.port (default 25).
 */
public class SmtpStream {

	private String from;
	private String to;
	private InputStream in;
	private Socket socket;
	private BufferedReader reply;
	private OutputStream raw;
	private PrintWriter out;
	private final Properties props;

	public SmtpStream(Properties props) {
		this.props = props;
	}

	public void from(String from) {
		this.from = from;
	}

	public void to(String to) {
		this.to = to;
	}

	public void setInputStream(InputStream in) {
		this.in = in;
	}

	/** Opens the session up to DATA and returns the writer of the message text. */
	public PrintWriter getOutputStream() throws IOException {
		// Later calls return the same writer, so the session opens only once; sendMessage() relies
		// on this.
		if (out != null)
			return out;
		String host = props.getProperty("mail.smtp.host", props.getProperty("mail.host", "localhost"));
		int port = Integer.parseInt(props.getProperty("mail.smtp.port", "25"));
		socket = new Socket(host, port);
		// ISO-8859-1 maps each byte to one char, so decoding a reply never fails.
		reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		raw = socket.getOutputStream();
		// The server's greeting must arrive before any command is sent.
		expect(220);
		command("HELO " + java.net.InetAddress.getLocalHost().getHostName(), 250);
		command("MAIL FROM:<" + address(from) + ">", 250);
		// Recipients are split on commas and semicolons; empty pieces are skipped, and a null to
		// sends no RCPT at all.
		StringTokenizer st = new StringTokenizer(to == null ? "" : to, ",;");
		while (st.hasMoreTokens()) {
			String rcpt = st.nextToken().trim();
			if (rcpt.length() > 0)
				command("RCPT TO:<" + address(rcpt) + ">", 250);
		}
		command("DATA", 354);
		// println() writes CRLF, as SMTP requires, and not the platform line separator.
		out = new PrintWriter(new OutputStreamWriter(raw, "ISO-8859-1")) {
			public void println() {
				write("\r\n");
			}
		};
		return out;
	}

	/** Copies the rest of the message, dot-stuffed with CRLF line ends, and ends it. */
	public void sendMessage() throws IOException {
		PrintWriter w = getOutputStream();
		if (in != null) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
			String line;
			while ((line = r.readLine()) != null) {
				// Dot-stuffing: a line starting with '.' gets one more, so it can't end the data
				// early; ".x" is sent as "..x".
				if (line.startsWith("."))
					w.write('.');
				w.write(line);
				w.write("\r\n");
			}
		}
		// The lone dot ends the data; the 250 that follows means the server took the message.
		w.write(".\r\n");
		w.flush();
		expect(250);
	}

	public void close() throws IOException {
		if (socket == null)
			return;
		try {
			command("QUIT", 221);
		} finally {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Takes the text between < and >, e.g. "Desk <d@host>" gives d@host; otherwise the whole text,
	 * trimmed.
	 */
	private static String address(String s) {
		int lt = s.indexOf('<');
		int gt = s.indexOf('>', lt + 1);
		return lt >= 0 && gt > lt ? s.substring(lt + 1, gt) : s.trim();
	}

	private void command(String cmd, int code) throws IOException {
		raw.write((cmd + "\r\n").getBytes("ISO-8859-1"));
		raw.flush();
		expect(code);
	}

	private void expect(int code) throws IOException {
		String line;
		do {
			line = reply.readLine();
			if (line == null)
				throw new IOException("SMTP server closed the connection");
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(code)))
			throw new IOException("SMTP server replied: " + line);
	}
}
