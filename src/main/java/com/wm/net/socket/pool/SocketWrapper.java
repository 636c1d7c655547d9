package com.wm.net.socket.pool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SocketWrapper {

	Socket socket;
	long lastused;
	int keepAliveTimeout;
	String host;
	int port;
	boolean isNew = false;
	
	public SocketWrapper(Socket socket) {
		this.socket = socket;
		lastused = System.currentTimeMillis();
	}
	
	public SocketWrapper(Socket socket, boolean isNew) {
		this.socket = socket;
		lastused = System.currentTimeMillis();
		this.isNew = isNew;
	}

	public SocketWrapper(Socket socket, long lastUsed) {
		this.socket = socket;
		lastused = lastUsed;
	}
	
	public SocketWrapper(String host, int port, Socket socket) {
		this.host = host;
		this.port = port;
		this.socket = socket;
		lastused = System.currentTimeMillis();
	}

	public Socket getSocket() {
		return socket;
	}
	
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	public long getLastused() {
		return lastused;
	}
	
	public void setLastused(long lastused) {
		this.lastused = lastused;
	}
	
	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}
	
	/**
	 * The isRG parameter must be true if the socket is connected to an RG server, else it must be false.
	 * The keepAliveTimeout is only used when isRG is false.
	 */
	public boolean isStale(int keepAliveTimeout, boolean isRG){
		// check for idle timeout (RG does not honor the clientKeepAliveTimeout)
		if (!isRG && (System.currentTimeMillis() - lastused) > (keepAliveTimeout * 1000))
			return true;
		
		//check if socket RG server or not
		
		if(isRG) {
			//if socket connected to  RG, ping and if failure, clean
			return !isValidRGSocket(socket);
		} else {
			//else check whether the socket was closed by the server or is broken
			
			if(!passesQuickTest(socket, true)) {
				return true;
			}
		}
		return false; 
	}
	
	public void close() {
		close(socket);
		socket = null;
	}
	
	public static void close(Socket socket) {
		if (socket == null) return;
		
		// Hash taken before closing so the debug line can still identify the socket.
		int socketId = socket.hashCode();    // Used in debug, but ok to call in non-debug.
		
		// Linger of zero makes close() discard pending data and reset the connection
		try {
			// setSoLinger(true, 0) makes close send a reset instead of waiting for unsent data.
			socket.setSoLinger(true,0);
		} catch (SocketException se) {
		}
		try {
			socket.shutdownInput();
		} catch (Throwable t) {
			// ignore - there are cases where we might close a socket that
			// we have shutdown the input or output on...
		}
		try {
			socket.shutdownOutput();
		} catch (Throwable t) {
		}
		
		try {
			socket.close();
		} catch (IOException ioe) {
		}
		
		if (SocketPoolManager.DEBUG) SocketPoolManager.log("<SocketMonitor> Closed socket="+socketId+")");
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	public void setIsNew(boolean flag) {
		isNew = flag;
	}

  	private static boolean isBrokenSocket(Socket s){
  		boolean isBroken = false;
  		int bufsize = -1;
  		
  		try {  			
  			OutputStream out = s.getOutputStream();
  			bufsize = s.getSendBufferSize();
  			// Temporarily set send buffer size to 1 so we can detect a broken write.  
  			// It is set back to the original value afterwards.
  			s.setSendBufferSize(1);
  			
  			// Write <CR><LF> to the socket output stream.  
  			// Depending on the content protocol the last written two characters forces
  			// the data out the corresponding output stream and ultimately over the socket
  			// and to its destination.  A broken pipe subsequently throws.
  			out.write(13);
  			out.write(10);
  			out.flush();
  			s.setSendBufferSize(bufsize);
  		} catch (Exception e) {
  			isBroken = true;
  		}
  		finally
  		{
  			// Restores the original buffer size if the write path failed after changing it; a
  			// failed restore also counts as broken.
  			if(!isBroken && (bufsize != -1)){
  				try {
					s.setSendBufferSize(bufsize);
				} catch (SocketException e) {
					isBroken = true;
				}
  			}
  		}
  		
  		return isBroken;
  	}
  	
	public static boolean sendRGPing(Socket socket) {	
		boolean pinged = false;
		try {
			// The ping text is written to the peer, so it is only safe on connections whose server
			// accepts it.
			OutputStream out = socket.getOutputStream();
	      	String ping = "SAG-RG-PING\n";
	    	
	    	out.write(ping.getBytes());
	    	out.flush();
	    	
	    	pinged = true;
		} catch (Exception e) {
			if (SocketPoolManager.DEBUG) SocketPoolManager.log("<SocketMonitor> socket " + socket.hashCode() 
					+ " is Stale based on the RG-PING test; exception : " + e.getMessage());
			
			pinged = false;
		}
		
		return pinged;
	}
	
	public static boolean isValidRGSocket(Socket socket){
		boolean isValid = true;
		
		//perform quick test
		if(!passesQuickTest(socket, false)){
			return false;
		}
		
		//if quick test passes, then ping rg for validation
		//failed ping socket connection is stale
		try {
			if(!sendRGPing(socket)) {
				isValid = false;
			}
		} catch (Exception e) {
			isValid = false;
		}		
		
		return isValid;
	}
	
	public static boolean passesQuickTest(Socket socket, boolean fallBackToWriteTest){
		boolean isValid = true;
		
		if(socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()){
			return false;
		}
		
		//else the socket is still valid, check for EOF using a 
    	//read;
		try {   
			BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());
			// BufferedInputStream always supports mark, so the fallback branch is not reached in
			// practice.
			if(!inputStream.markSupported()){
				if(fallBackToWriteTest)
					return !isBrokenSocket(socket);
				else 
					return true;
			}
			
			// Buffered bytes already waiting mean the peer is alive, so no probe read is needed.
			if (inputStream.available() <= 0) {
    			
				int soTimeout = socket.getSoTimeout();
				try{	           
					// A 5 ms timeout keeps the probe read from blocking the sweep on an idle live
					// connection.
					socket.setSoTimeout(5);
	            	    
					//read one byte to see if we are at EOF of connection
					inputStream.mark(1);
					// A byte read here sits in this local buffer and is lost to later readers of
					// the socket once the method returns.
					int byteRead = inputStream.read();
					if (byteRead == -1) {
						isValid = false; // EOF means connection is closed
					}
					else {
						inputStream.reset(); // clear item from stream
					}
				} finally{
					// make sure we reset socket timeout
					socket.setSoTimeout(soTimeout);
				}
			}
		}catch (SocketTimeoutException ste) {
	    	//timeout means nothing was there to read, but connection is
	    	//still valid.
			isValid = true;
    	}catch (IOException e) {
	    	// Any other I/O error marks the socket stale.
	    	isValid = false;
	    	if (SocketPoolManager.DEBUG) SocketPoolManager.log("<SocketMonitor> socket " 
	    			+ socket.hashCode() + " is stale based on the read test; exception : " 
	    			+ e.getMessage());
    	}
    	
    	return isValid;
	}
}
