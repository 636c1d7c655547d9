/*
 * Builds and sends one e-mail over SMTP in one of two ways: it assembles a JavaMail MimeMessage
 * from addresses, subject, text and attachments, or it relays a raw MIME stream through an
 * SmtpStream. Every constructor delegates down to the nine-argument one. That constructor merges
 * system and caller properties, optionally installs a TLS socket factory, and creates the Session,
 * the connection URLName and the message. Callers then use the setters and body-part methods, and
 * finally call send once. The multipart flag and the lazily created MimeMultipart decide whether
 * content becomes separate parts or goes straight into the message. In stream mode, From, To and
 * Subject stored by the setters override the stream's own headers, so those setters must run
 * before setMimeObject. send always closes attached file streams and releases the trust manager,
 * whether or not sending succeeds.
 */
package com.wm.net.email;

import com.wm.net.resources.ListenerBundle;
import com.wm.security.cert.wmChainVerifier;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;

import iaik.security.jsse.net.IAIKSSLSocketFactoryJSSE;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

public class SmtpClient {
    /**
     * Last value passed to setMimeObject; only an InputStream value changes how the message is
     * sent.
     */
    private Object mimeObject = null;
    private Session session = null;
    private String smtpUser = null;
    private String smtpPass = null;
    /**
     * Host, port, user and password handed to Transport.connect in send.
     */
    private URLName urlName = null;
    /**
     * Message filled by the setters; when a stream was given to the constructor, it is parsed from
     * that stream instead.
     */
    private MimeMessage msg;
    /**
     * Created by the first setComment or addBodyPart call; when non-null, send installs it as the
     * message content.
     */
    private MimeMultipart mp = null;
    /**
     * When non-null, send takes the raw-stream path instead of the JavaMail Transport path.
     */
    private SmtpStream smtpstream = null;
    /**
     * Headers read from the front of the stream by setMimeObject, possibly rewritten by
     * checkHeader, and written out again by send.
     */
    private InternetHeaders streamheaders = null;
    /**
     * Once true, addFile and addContent put each piece of content into a new MimeBodyPart instead
     * of into msg itself.
     */
    private boolean multipart = false;
    /**
     * True when the constructor parsed msg from a stream; send then skips saveChanges and only
     * forces a MIME-Version header.
     */
    private boolean useMimeStream = false;
    /**
     * charset encodes body text; hdrCharSet encodes headers and personal names, and takes
     * charset's value on the first setCharset call.
     */
    private String charset = null;
    private String hdrCharSet = null;
    /**
     * Record whether the caller set CC, BCC or X-Mailer, so send knows which defaults to apply.
     */
    private boolean setcc = false, setbcc = false, setmailer = false;
    /**
     * Values kept from setFrom, setTo and setSubject; setMimeObject prefers them over the stream's
     * headers.
     */
    private String _from = null;
    private String _to = null;
    private String _subject = null;
    protected String trustStore = null;    
    /**
     * Created only when TLS is requested; send calls cleanup on it at the end.
     */
    private EmailSSLTrustManager trustManager = null;
    
    private final String dot = ".";
    
    /**
     * Delegates with no host, port or stream, so the host can only come from a mail.smtp.host
     * system property.
     */
    SmtpClient() throws MessagingException, ServerException {
        this(null, null, null);
    }
    
    public SmtpClient(String mailhost) throws MessagingException, ServerException {
        this(mailhost, null, null);
        
    }
    
    public SmtpClient(String mailhost, InputStream mimeStream) throws MessagingException, ServerException {
        this(mailhost, null, mimeStream);
    }
    
    public SmtpClient(String mailhost, String port) throws MessagingException, ServerException {
        // A timeout of -1 means no mail.smtp.timeout property is set.
        this(mailhost, port, -1);
    }
    
    public SmtpClient(String mailhost, String port, String user, String pass) throws MessagingException, ServerException  {
        this(mailhost, port, null, -1, user, pass);
    }
    
    public SmtpClient(String mailhost, String port, String user, String pass, Properties userprops) throws MessagingException, ServerException {
        this(mailhost, port, null, -1, user, pass, userprops);
    }
    
    public SmtpClient(String mailhost, String port, int timeout) throws MessagingException, ServerException {
        this(mailhost, port, null, timeout);
    }
    
    public SmtpClient(String mailhost, String port, InputStream mimeStream) throws MessagingException, ServerException {
        this(mailhost, port, mimeStream, -1);
    }
    
    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout) throws MessagingException, ServerException {
        this(mailhost, port, mimeStream, timeout, null, null);
    }
    
    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass) throws MessagingException, ServerException {
        this(mailhost, port, mimeStream, timeout, user, pass, null);
        
    }

    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass, Properties userprops) throws MessagingException, ServerException {
        // "None" disables the TLS branch, so no socket factory or trust manager is created.
        this(mailhost, port, mimeStream, timeout, user, pass, userprops, "None", null);
    }
    
    /**
     * Builds the session properties, optional TLS setup, connection URL and message in that order;
     * the message needs the finished session, so the order cannot change.
     */
    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass, Properties userprops, String tlsSettings, String trustStore) throws MessagingException, ServerException {
        // System properties are copied into a new object so the put calls below leave the JVM-wide
        // properties unchanged; on duplicate keys, userprops wins.
        Properties allProperties = System.getProperties();
        Properties props = new Properties();
        props.putAll(allProperties);
        if (userprops != null) {
            props.putAll(userprops);
        }

        String type = "smtp";
        
        // Any non-null value other than "None", compared case-insensitively, turns TLS on.
        if (tlsSettings != null && !EMailTLSType.None.toString().equalsIgnoreCase(tlsSettings)) {
            // When the chain verifier does not trust by default, a trust store must be given
            // either here or through the server-wide alias property; with neither, construction
            // fails with a ServerException.
            if(!wmChainVerifier.getDefault().trustByDefault()) {
                final String TRUST_STORE_ALIAS_PROP = "watt.security.trustStoreAlias";
                String serverWideTrustStore = Config.getProperty(TRUST_STORE_ALIAS_PROP);
                if((trustStore == null || trustStore.trim().length() == 0) && (serverWideTrustStore == null || serverWideTrustStore.trim().length() == 0) ) {
                    throw new ServerException(ListenerBundle.class, "50", null);    
                }
            }
            this.trustManager = new EmailSSLTrustManager(trustStore);
            this.trustManager.createVerifier();
            // For Explicit TLS, createSocket returns a plain Socket so JavaMail can upgrade the
            // connection with STARTTLS; for every other TLS type, the factory's own SSL socket is
            // used from the start.
            IAIKSSLSocketFactoryJSSE socketFactory = new IAIKSSLSocketFactoryJSSE(this.trustManager, null, null) {

                @Override
                public Socket createSocket() throws IOException {
                    // explicit TLS starts on a plain socket and upgrades via STARTTLS
                    if (EMailTLSType.Explicit.toString().equalsIgnoreCase(tlsSettings)) {
                        return new Socket();
                    } else {
                        return super.createSocket();
                    }
                }
            };
            
            String tokenizedCipherList = ConfigurableCipherSuites.getTokenizedCipherSuiteList();
            // Explicit maps to required STARTTLS on a plain connection; any other TLS value maps
            // to SSL from connect time (implicit TLS).
            if (EMailTLSType.Explicit.toString().equalsIgnoreCase(tlsSettings)) {
                props.setProperty("mail.smtp.starttls.required", "true");
                props.setProperty("mail.smtp.ssl.enable", "false");
            } else {
                props.setProperty("mail.smtp.starttls.required", "false");
                props.setProperty("mail.smtp.ssl.enable", "true");
            }
            
            props.put("mail.smtp.ssl.ciphersuites", tokenizedCipherList);
            // The factory object is stored with put because it is not a String; fallback=false
            // stops JavaMail from reverting to its default socket factory.
            props.put("mail.smtp.socketFactory", socketFactory);
            props.setProperty("mail.smtp.socketFactory.fallback", "false");
        }
        
        if (mailhost != null) {
            props.put("mail.smtp.host", mailhost);
        }
        
        int intPort = -1;
        // An empty or null port leaves intPort at -1, meaning no explicit port in the URLName; a
        // non-numeric port throws NumberFormatException here, before any session exists.
        if (port != null && !"".equals(port)) {
            props.put("mail.smtp.port", port);
            intPort = Integer.parseInt(port);
        }

        // set timeout
        if (timeout > 0) {
            props.put("mail.smtp.timeout", String.valueOf(timeout));
        }

        // set auth
        if (user != null && pass != null) {
            props.put("mail.smtp.auth", "true");
        }
            
        // getInstance creates a new Session with these properties instead of sharing the default
        // session.
        session = Session.getInstance(props, null);
        
        if (JournalLogger.getLevel() >= JournalLogger.VERBOSE2) {
          session.setDebug(true);
        }
        
        // send connects with the host and credentials stored here.
        urlName = new URLName(type, mailhost, intPort, null, user, pass);

        // A supplied stream is parsed into the message right away, so it must contain a complete
        // MIME message.
        if (mimeStream == null) {
            useMimeStream = false;
            msg = new MimeMessage(session);
        }
        else {
            useMimeStream = true;
            msg = new MimeMessage(session, mimeStream);
        }
        // set the default charset
        setCharset(Config.getProperty("watt.server.email.charset"));
    }
    
    /**
     * Rejects the first header that has a space inside its trimmed name, an empty value, or a
     * value equal to its name, e.g. "X Tag: v" or "Tag: Tag".
     */
    private static final void validateHeaders(InternetHeaders hdrs) throws Exception {
        Enumeration e = hdrs.getAllHeaders();
        while (e.hasMoreElements()) {
            Header h = (Header)e.nextElement();

            if (h.getName().trim().indexOf(" ") != -1) {
                throw new EmailException(
                        com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
                        "",h.getName());
            }
            if (h.getValue() == null || h.getValue().length() == 0) {
                throw new EmailException(
                        com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
                        "",h.getName());
            }
            if (h.getName().equals(h.getValue())){
                throw new EmailException(
                        com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
                        "",h.getName());
            }
        }
    }
    
    /**
     * Returns the setter's value if there is one, after replacing the stream header with its
     * Base64-encoded form; otherwise returns the stream's first value for that header, which is
     * left unchanged. With neither, it throws.
     */
    private final String checkHeader(String name, String value,
            InternetHeaders headers) throws Exception
    {
        if(value == null || value.length() == 0){
            value = headers.getHeader(name, null);
            if (value == null || value.length() == 0) {
                throw new EmailException(
                        com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
                        "",name);
            }
        } else {
            headers.removeHeader(name);
            headers.setHeader(name, 
                    MimeUtility.encodeText(value, hdrCharSet, "B"));
        }

        return value;
    }
    
    /**
     * Writes every header line, then a blank line that separates headers from the body; with
     * either argument null, nothing is written.
     */
    private final void outputHeaders(InternetHeaders headers, PrintWriter out) {
        if(headers == null || out == null)
            return;
            
        Enumeration e = headers.getAllHeaderLines();
        while (e.hasMoreElements()) {
            out.println(e.nextElement());
        }
        out.println("");
    }

    /**
     * Null or empty input is ignored. The constructor has already set a header charset, so this is
     * the only way to change it afterward.
     */
    public void setHeaderCharset(String _hdrCharset) {
        if (_hdrCharset != null && _hdrCharset.length() != 0)
            hdrCharSet = EncodingNames.getIANAName(_hdrCharset);
    }

    /**
     * Sets the charset for the SmtpClient object for all components
     * of e-mail that the SmtpClient API will create.  <b>Note:</b>
     * As the SmtpClient accepts partial MIME content, the charset
     * for those will <b>not</b> be converted.  It will be the responsibility
     * of the user to ensure that the content delivered to the SmtpClient is
     * of the appropriate charset.
     *
     * @param _charset Charset to use for the components of the e-mail
     *                 represented by the calling SmtpClient object.
     */
    public void setCharset(String _charset) {
        // Because hdrCharSet is filled by the constructor's call, later setCharset calls change
        // only the body charset. The else branch recurses at most once, since the config value or
        // "utf-8" is non-empty.
        if (_charset != null && _charset.length() != 0) {
            // set the transfer charset
            charset = EncodingNames.getIANAName(_charset);
            // default header charset is the transfer charset
            if (hdrCharSet == null)
                hdrCharSet = charset;
        }
        else {
            String e_charset = Config.getProperty("watt.server.email.charset");
            if (e_charset != null && e_charset.length() != 0) {
                setCharset(e_charset);
            }
            else {
                setCharset("utf-8");
            }
        }
    }

    /**
     * Returns the charset in which this SmtpClient object will create
     * the components of the e-mail.
     *
     * @return Character set in which this SmtpClient object was created.
     */
    public String getCharset(){
        return charset;
    }

    /**
     * A null array is ignored, and null entries stay as null slots in the recipient array. This
     * overload does not record _to, so setMimeObject does not see these addresses.
     */
    public void setTo(String [] to) throws AddressException, MessagingException,
            EmailException, UnsupportedEncodingException {
        if (to == null) {
            return;
        }
        // Each address is parsed on its own, and its personal name is encoded again with the
        // header charset.
        InternetAddress[] recipients = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            if (to[i] != null) {
                recipients[i] = new InternetAddress(to[i]);
                // set personal name
                recipients[i].setPersonal(recipients[i].getPersonal(),
                        MimeUtility.mimeCharset(hdrCharSet));
            }
        }
        msg.setRecipients(Message.RecipientType.TO, recipients);
    }

    /**
     * With empty input, the message must already hold some recipient (To, CC or BCC), e.g. from a
     * parsed stream; otherwise it throws. Otherwise the comma-separated list is parsed
     * non-strictly and replaces the To recipients.
     */
    public void setTo(String to) throws AddressException, MessagingException,
        EmailException, UnsupportedEncodingException {
        if (to == null || to.trim().length() == 0) {
            Address [] _reciepient_addr = msg.getAllRecipients();
            if (_reciepient_addr == null || _reciepient_addr.length == 0 || _reciepient_addr[0] == null) {
                throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_RECIPIENT_FIELD, "", "null");
            }
        } else {
            InternetAddress[] recipients = InternetAddress.parse(to,false);
            if (recipients == null) {
                throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_TO_FIELD, "", to);
            }
            for (int i = 0; i < recipients.length; i++) {
                // set personal name
                recipients[i].setPersonal(recipients[i].getPersonal(),
                     MimeUtility.mimeCharset(hdrCharSet));
            }
            msg.setRecipients(Message.RecipientType.TO, recipients);
            // Kept so setMimeObject uses this value instead of the stream's To header.
            _to = to;
        }
    }


    /**
     * An empty subject is ignored, leaving any subject already on the message.
     */
    public void setSubject(String subject) throws MessagingException {
        if(subject != null && subject.length() != 0) {
            _subject = subject;
            msg.setSubject(subject, MimeUtility.mimeCharset(hdrCharSet));
        }
    }

    /**
     * Empty input falls back first to the session's mail.smtp.from, then to any From already on
     * the message, and finally to JavaMail's local address via setFrom().
     */
    public void setFrom(String from) throws AddressException, MessagingException, UnsupportedEncodingException {
        if (from == null || from.trim().length() == 0) {
            if (session.getProperty("mail.smtp.from") != null) {
                _from = session.getProperty("mail.smtp.from");
                InternetAddress _from_addr = new InternetAddress(_from);
                // set personal name
                _from_addr.setPersonal(_from_addr.getPersonal(),
                        MimeUtility.mimeCharset(hdrCharSet));
                msg.setFrom(_from_addr);
            } else {
                Address [] _from_addr = msg.getFrom();
                if (_from_addr == null || _from_addr[0] == null) {
                    msg.setFrom();
                }
            }
        } else {
            _from = from;
            InternetAddress _from_addr = new InternetAddress(from);
            // set personal name
            _from_addr.setPersonal(_from_addr.getPersonal(),
                 MimeUtility.mimeCharset(hdrCharSet));
            msg.setFrom(_from_addr); 
        } 
    }
    
    /**
     * Empty input is ignored and setcc stays false; non-strict parsing accepts a comma-separated
     * list.
     */
    public void setCC(String cc) throws AddressException,
         MessagingException, EmailException,UnsupportedEncodingException {
        if (cc != null && cc.trim().length() != 0) {
            InternetAddress [] ccaddress = InternetAddress.parse(cc, false);
            if (ccaddress == null) {
                throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CC_FIELD, "", cc);
            }
            for (int i = 0; i < ccaddress.length; i++) {
                // set personal name
                ccaddress[i].setPersonal(ccaddress[i].getPersonal(),
                     MimeUtility.mimeCharset(hdrCharSet));
            }
            msg.setRecipients(Message.RecipientType.CC,ccaddress);
            setcc = true;
        }
    }

    /**
     * Only stores the values in fields; send connects with the credentials held in urlName from
     * the constructor.
     */
    public void setAuth(String user, String pass) {
        smtpUser = user;
        smtpPass = pass;
    }
    
    /**
     * Same rules as setCC, applied to BCC recipients.
     */
    public void setBCC(String bcc) throws AddressException,
         MessagingException, EmailException,UnsupportedEncodingException {
        if (bcc != null && bcc.trim().length() != 0) {
            InternetAddress [] bccaddress = InternetAddress.parse(bcc,false);
            if (bccaddress == null) {
                throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                        com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_BCC_FIELD, "", bcc);
            }
            for (int i = 0; i < bccaddress.length; i++) {
                // set personal name
                bccaddress[i].setPersonal(bccaddress[i].getPersonal(),
                     MimeUtility.mimeCharset(hdrCharSet));
            }
            msg.setRecipients(Message.RecipientType.BCC,bccaddress);
            setbcc = true;
        }
    }

    public void setMailer(String mailer) throws MessagingException, EmailException {
        // The flag is set even for a null mailer, so send will not add its default X-Mailer
        // header.
        setmailer = true;
        try {
            if(mailer != null)
                msg.setHeader("X-Mailer", MimeUtility.encodeText(mailer, 
                    hdrCharSet,"B"));
        }
        catch(UnsupportedEncodingException e) {
            throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                    com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET, "", charset);
        }
    }

    /**
     * Even with an empty comment, the first call switches the client to multipart mode; a
     * non-empty comment becomes a text part in the body charset.
     */
    public void setComment(String comment) throws MessagingException {
        if(mp == null) {
            multipart = true;
            mp = new MimeMultipart();
        }            
        if(comment != null && comment.length() > 0) {
            MimeBodyPart firstPart = new MimeBodyPart();
            firstPart.setText(comment, MimeUtility.mimeCharset(charset));
            mp.addBodyPart(firstPart);
        }    
    }

    /**
     * Only InputStream values have an effect. Headers are read from the front of the stream,
     * checked and resolved against the setter values, and the stream is left at the body for
     * SmtpStream to send.
     */
    public void setMimeObject(Object value) throws Exception {
        mimeObject = value;
        String from = null;
        String subject = null;
        String to = null;

        if (mimeObject instanceof InputStream) {
            InputStream mimeStream = (InputStream)mimeObject;
            // make sure stream supports mark/reset
            if (!(mimeStream instanceof ByteArrayInputStream) &&
                !(mimeStream instanceof BufferedInputStream)) {
              mimeStream = new BufferedInputStream(mimeStream);
            }
            streamheaders = new InternetHeaders(mimeStream);
            validateHeaders(streamheaders);
            // From and To are required, either from setFrom/setTo or from the stream.
            from = checkHeader("From", _from, streamheaders);
            to = checkHeader("To", _to, streamheaders);
            try {
              subject = checkHeader("Subject", _subject, streamheaders);
            }
            catch(Exception e) {
              // a missing subject is allowed
            }
            // SmtpStream takes the same session properties, so host, port and timeout match the
            // Transport path.
            smtpstream = new SmtpStream(session.getProperties());
            // The envelope addresses are Base64-encoded with the header charset; encodeText leaves
            // pure ASCII text as it is.
            smtpstream.from(MimeUtility.encodeText(from,
              MimeUtility.mimeCharset(hdrCharSet),"B"));
            smtpstream.to(MimeUtility.encodeText(to, 
              MimeUtility.mimeCharset(hdrCharSet), "B"));
            smtpstream.setInputStream(mimeStream);
        }
    }

    public void addBodyPart(Object content) throws MessagingException,FileNotFoundException, EmailException {
        addBodyPart(content,null);
    }

    public void addBodyPart(Object content, String filename) throws MessagingException, FileNotFoundException, EmailException {
        addBodyPart(content,filename,null);
    }

    public void addBodyPart(Object content, String filename, String contenttype) throws MessagingException, FileNotFoundException, EmailException {
        addBodyPart(content,filename,contenttype,null, null);
    }

    /**
     * Always switches to multipart mode. Content type defaults to text/plain and encoding to 7bit.
     * Null content with a filename attaches that file, and null content without one throws.
     */
    public void addBodyPart(Object content, String filename, String contenttype, 
        String encoding, String ccharset) throws MessagingException, FileNotFoundException, EmailException {
        if(mp == null) {
           multipart = true;
           mp = new MimeMultipart();
        }            
        if(contenttype == null || contenttype.length() == 0) {
            contenttype = "text/plain";
        }    
        if(encoding == null || encoding.length() == 0) {
            encoding = "7bit";
        }    
        
        if (content == null && filename != null) {
            addFile(filename, contenttype, encoding, ccharset);
        }
        else if (content == null) {
            throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                com.wm.net.email.resources.EmailExceptionBundle.SMTP_NO_FILE_CONTENT, "");
        }
        else {
            // Only inline content gets the default charset; the file path passes a null charset,
            // so no charset parameter is added to the file's content type.
            if(ccharset == null || ccharset.length() == 0) {
                ccharset = getCharset();
            }
            addContent(content, filename, contenttype, encoding, ccharset);
        }
    }

    public void setContent(Object content, String contenttype) throws EmailException, FileNotFoundException {
        setContent(content, contenttype, null, null);
    }

    /**
     * Unlike addBodyPart, this does not switch to multipart mode: without an existing multipart it
     * writes straight into the message, otherwise it appends a part.
     */
    public void setContent(Object content, String contenttype, String encoding, String ccharset)  throws EmailException, FileNotFoundException {
        if(contenttype == null || contenttype.trim().length() == 0) {
            contenttype = "text/plain";
        }    
        if(encoding == null || encoding.trim().length() == 0) {
            encoding = "7bit";
        }
        
        if(ccharset == null || ccharset.trim().length() == 0) {
            ccharset = charset;
        }    
        
        try {
            addContent(content, null, contenttype, encoding, ccharset);
        }
        catch(MessagingException me) {
        }
    }

    /**
     * Fills in default X-Mailer "sendmsg" unless one was set, then sends over JavaMail Transport
     * or over the raw SmtpStream.
     */
    public void send() throws Exception {
        if (!setcc) {
            setCC(null);
        }
        if (!setbcc) {
            setBCC(null);
        }

        if (!setmailer) {
            setMailer("sendmsg");
        }

        try {
            if (smtpstream == null) {
                // Transport path: the sent date is stamped, and any multipart replaces the message
                // content.
                msg.setSentDate(new Date());

                if (mp != null) {
                    msg.setContent(mp);
                }
        
                Transport transport = session.getTransport(urlName);
                if (!useMimeStream) {
                    // saveChanges updates derived headers such as Content-Type; a stream-parsed
                    // message keeps its own headers, with only MIME-Version forced.
                    msg.saveChanges();
                } else {
                    // make sure that we support Mime 1.0
                    msg.setHeader("MIME-Version", "1.0");
                }
                try {
                    transport.connect(urlName.getHost(), urlName.getUsername(), urlName.getPassword());
                    // All recipients, BCC included, go on the envelope; the connection is closed
                    // in finally only if connect succeeded.
                    transport.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    if (transport.isConnected()) transport.close();
                }

            } else {
                // Raw path: the header block, possibly rewritten by checkHeader, is written first,
                // then SmtpStream sends the message.
                PrintWriter outstream = smtpstream.getOutputStream();
                outputHeaders(streamheaders, outstream);
                smtpstream.sendMessage();
                smtpstream.close();
            }
        }finally{
            // Attached file streams stay open until here, because JavaMail reads their content
            // only while sending; they are closed whether or not sending succeeds.
            closeFiles();
            // Cleanup errors are caught so that they cannot replace the result or exception from
            // sending.
            try {
                if(this.trustManager != null) {
                    this.trustManager.cleanup();
                }
            }catch(ServerException e) {}
        }
    }


    /**
     * FileInputStreams opened by addFile; JavaMail reads them only during send, which closes them.
     */
    private Vector attachedFiles = new Vector();

    /**
     * Close failures are ignored, so the remaining streams are still closed.
     */
    private void closeFiles() {
        for (int i = 0; i < attachedFiles.size(); i++) {
            FileInputStream fis = (FileInputStream) attachedFiles.elementAt(i);
            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Streams the named file into a body part, or into the message when not in multipart mode,
     * with a file name taken from the last path segment.
     */
    private void addFile(String filename, String contenttype, String encoding, String ccharset) throws MessagingException, FileNotFoundException, EmailException {

        Object content = null;
        File file = new File(filename);
        MimePart nextPart = null;
        Object part;
        if (multipart) {
            part = new MimeBodyPart();
        } else {
            part = msg;
        }

        // A missing file fails here, before any stream is opened.
        if (!file.exists()) 
            throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                com.wm.net.email.resources.EmailExceptionBundle.SMTP_NO_FILE_CONTENT, "");

        // non-ASCII files are always sent as base64
        if (!EncUtil.isAscii(file))
            encoding = "base64";

        // if charset is present, then add charset to content type
        if(ccharset != null) {
            // E.g. "text/plain" with charset UTF-8 becomes "text/plain; charset=UTF-8".
            contenttype += "; charset="+ MimeUtility.mimeCharset(ccharset);
        }

        content = new FileInputStream(filename);
        
        try { 
            // The stream is registered before setContent so that send's closeFiles closes it even
            // if later steps throw.
            attachedFiles.addElement(content);
            ((MimePart) part).setContent(content, contenttype);
            ((MimePart) part).setHeader("Content-Transfer-Encoding", encoding);
            // The path is cut at the last platform separator, e.g. "/tmp/report.pdf" on Unix gives
            // "report.pdf"; a name without a separator is used whole.
            int last = filename.lastIndexOf(System.getProperty("file.separator"));
            String disposition;
            if (last >= 0)
                disposition = filename.substring(last + 1);
            else
                disposition = filename;
            ((MimePart) part).setFileName(MimeUtility.encodeText(disposition,ccharset,"B"));
        } catch (UnsupportedEncodingException e) {
            throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET, "", ccharset);
        }

        // The part is added only in multipart mode; otherwise the content went straight into msg.
        if (mp != null) {
            mp.addBodyPart((MimeBodyPart) part);
        }
    }


    /**
     * Unlike addFile, always appends a charset parameter, even for non-text types, e.g.
     * "application/xml; charset=UTF-8".
     */
    private void addContent(Object content, String filename, String contenttype, String encoding, String ccharset) throws MessagingException, FileNotFoundException, EmailException {
        MimePart nextPart = null;
        Object part;
        if (multipart) {
            part = new MimeBodyPart();
        } else {
            part = msg;
        }
        
        contenttype += "; charset="+ MimeUtility.mimeCharset(ccharset);

        // A note:
        // For text, the data must be decoded/encoded using the charset
        // in the content type

        if (contenttype.toLowerCase().startsWith("text")) {
            if (content instanceof String)  {
                ((MimePart)part).setContent(content, contenttype);
                if (!EncUtil.isAscii((String) content)) {
                    encoding = "base64";
                }
            } else if (content instanceof InputStream) {
                String text = EncUtil.getString((InputStream)content);
                ((MimePart)part).setContent(text, contenttype);
                if (!EncUtil.isAscii(text)) {
                    encoding = "base64";
                }
            } else {
                // content is neither a String nor an InputStream -- use it as it is
                ((MimePart)part).setContent(content, contenttype);
            }
        } else {
            // For non-text types, only String content is checked for non-ASCII characters; other
            // objects keep the caller's encoding.
            if (content instanceof String) {
                if (!EncUtil.isAscii((String) content)) {
                    encoding = "base64";
                }
            } 
            ((MimePart)part).setContent(content,contenttype);
        }
        
        try {

            if( filename != null && filename.length()>0) {
                ((MimePart) part).setFileName(MimeUtility.encodeText(filename,ccharset,"B"));
            }
            
            // encodeText leaves ASCII tokens such as "base64" or "7bit" unchanged.
            if( encoding != null && encoding.length()>0) {
                ((MimePart) part).setHeader("Content-Transfer-Encoding", 
                    MimeUtility.encodeText(encoding,ccharset,"B"));
            }
            
            // In multipart mode the new part is appended; otherwise part is msg itself and needs
            // no further step.
            if( mp != null )
                mp.addBodyPart((MimeBodyPart) part);
        
        } catch (UnsupportedEncodingException e) {
            throw new EmailException(com.wm.net.email.resources.EmailExceptionBundle.class,
                com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET, "",ccharset);
        }
        
    }        
}
