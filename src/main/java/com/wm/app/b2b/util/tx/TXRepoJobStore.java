package com.wm.app.b2b.util.tx;

import com.softwareag.net.IPAddressUtil;
import com.wm.app.b2b.util.RepositoryManagerClientImpl;
import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.RepositoryManager;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;
import com.wm.util.resources.TXJobExceptionBundle;
import com.wm.util.tx.TXJob;
import com.wm.util.tx.TXJobException;
import com.wm.util.tx.TXJobStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TXRepoJobStore extends TXJobStore 
{
    public final static int TRXJOB0027 = 27;
    public final static int TRXJOB0028 = 28;
    public final static int TRXJOB0029 = 29;
    public final static int TRXJOB0030 = 30;
    public final static int TRXJOB0031 = 31;
    public final static int TRXJOB0032 = 32;
    public final static int TRXJOB0033 = 33;

    // prefix for the job store directory in the repository
    private static final String GD_REPO_PREFIX = "WMGD";
    
    // clustering, store prefixes in repository
    private static final String storeName = "jobstore";
    private static final String KEY = "K";
    private static final String DATA = "D";
    private static final String LOCK = "L"; // lock prefix for clusters
    
    // Hashtable: key is tid, value is job
    Hashtable<String, Object> jobs;
    
    Vector<TXJob> waitList;
    private String storePath;

    private static final String FILE_EXTENSION = ".xtn";
    private static final String TMP_EXTENSION = ".xtt";
    private static final String BAK_EXTENSION = ".bak";
    
    private FilenameFilter fileFilter = new JobFileFilter(FILE_EXTENSION);
    
    private boolean inCluster;
        
    private long lockTimeout;
    private long lockBreakTime;
    private long jobPendingWait;
    
    public TXRepoJobStore()
    {
        String tmp = null;
        // Cluster mode is fixed at construction; every method branches on it, using the in-memory
        // jobs table when false and the repository when true.
        this.inCluster = isConfigForCluster();
        
        if ( inCluster )
        {
            // The defaults are strings: 100 ms for the lock timeout, 120 s for the lock break and
            // 60 s for the pending wait. The last two are converted to milliseconds, so "60" gives
            // 60000.
            tmp = Config.getProperty("100", "watt.server.tx.cluster.lockTimeoutMillis");
            
            try
            {
                // A non-numeric value leaves the field at zero, not at the default.
                lockTimeout = Long.parseLong(tmp);
            }
            catch ( Exception e )
            {
            }
            
            tmp = Config.getProperty("120", "watt.server.tx.cluster.lockBreakSecs");
            
            try
            {
                lockBreakTime = Long.parseLong(tmp) * 1000;
            }
            catch ( Exception e )
            {
            }     
            
            tmp = Config.getProperty("60", "watt.server.tx.cluster.jobPendingWait");
            
            try
            {
                jobPendingWait = Long.parseLong(tmp) * 1000;
            }
            catch ( Exception e )
            {
            }            
                       
        }              

    }

    /**
     * Only the last path segment is kept, so "a/b/jobs" gives "jobs" and the repository directory
     * becomes SYSTEM/SERVER/WMGDjobs. A path ending in '/' leaves an empty name.
     */
    public void init(String path) {
        if (path == null)
            storePath = "jobs";
        else
            storePath = path;
        int i = storePath.lastIndexOf("/");      // keep only the last path segment
        if (i >= 0)
            storePath = storePath.substring(i+1); // if '/' present, start at the i + 1 spot
    }

    // creates a repository session
    private IRepository getRepoSession() throws RepositoryException 
    {
        // create the repository manager if none is active yet
        if ( RepositoryManager.getCurrent() == null )
        {
            // Creating the client registers itself as the current manager; a failure is passed on.
            try
            {
                new RepositoryManagerClientImpl();
            }
            catch ( Exception e )
            {
                throw new RepositoryException(e);
            }
        }

        return RepositoryManager.getCurrent().getDefaultRepoLogon();
    }
    
    /**
     * Returns ServerJobStore directory, and creates it
     * if does not exist.
     */
    private IRepoDirectory getStoreDirectory(IRepository session) throws RepositoryException {
        IRepoDirectory store = null;
        IRepoDirectory root = session.getRootDirectory();
        
        //if the root does not contain the path,then create the directory.
        //SYSTEM/SERVER/WMGD<storePath>
        
        if (!root.containsKey( "SYSTEM/SERVER/" + GD_REPO_PREFIX + this.storePath ) ) {
            store = root.createDirectories( "SYSTEM/SERVER/" + GD_REPO_PREFIX + this.storePath );
        } else {
            
            //if exists, get the directory from the repository.
            store = root.getDirectory( "SYSTEM/SERVER/" + GD_REPO_PREFIX + this.storePath );
        }
        

        // Only the root handle is released here; the caller owns the returned store handle.
        root.destroy();
        return store;
    }
    
    
    /**
     * Loads the jobs from whatever storage mechanism it uses.
     *
     * @returns a hashtable whose keys are the tids and values are jobs.
     */
    @Override
    public Hashtable loadJobs() throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        try
        {
        	jobs = new Hashtable<String, Object>();
            waitList = new Vector<TXJob>();
            
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // now, we have a handle into the repository
            // which is a directory in which we need to pull out
            // our store and files.
            Vector<String> dataKeys = new Vector<String>();
            
            // Entry keys look like "K<tid>", "D<tid>" or "L<tid>". For example "Kabc" gives tid
            // "abc". Lock entries and any other non-data key fall into the else branch and are
            // read as "K<tid>".
            String [] keys = store.getAllEntryKeys();
            
            // loop through the entry keys, collect the jobs and
            // the data keys that have no job yet.
            for(int i=0; i < keys.length; i++)
            {
                
                // strip the identifier
                String tid = keys[i].substring(1);
                
                // check for Data entry                
                if ( keys[i].startsWith(DATA) )
                {
                    // Data keys are only candidates at this point, because the matching job entry
                    // may appear later in the key order. The second pass rechecks them against the
                    // full job table.
                    if ( !jobs.containsKey(tid))
                        dataKeys.add(tid);
                } else {
                    
                    // Do a get entry here
                    Values tmp = null;
                    try
                    {
                        tmp = (Values) store.get(KEY + tid);
                    }
                    catch ( RepositoryNoEntryException rnee )
                    {
                        // no job entry for this key, skip it
                    }
                    
                    // A missing job entry, such as one reached through a lock key with no job, is
                    // skipped, not stored as null. Hashtable rejects null values.
                    if ( tmp != null )
                        jobs.put(tid, tmp.get("TXJob"));
                }
            }
                        
            // done, release any repository locks.
            repoSession.commit();
            
            
            Enumeration tids = dataKeys.elements();
            
            // now clean up the dataKeys
            while ( tids.hasMoreElements() )
            {
                String tid = (String)tids.nextElement();
                
                // Data with no job after the full scan is orphaned and deleted. A failed delete is
                // logged and the remaining keys are still processed.
                if ( !jobs.containsKey(tid) )
                {
                    try 
                    {
                        store.delete(DATA + tid);
                        JournalLogger.logDebugPlus(3, 73, JournalLogger.FAC_TRXJOB, tid);
                    }
                    catch ( RepositoryException e )
                    {
                        JournalLogger.log(9998, JournalLogger.FAC_TRXJOB, e);
                    }
                }
            }
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
        }
        catch ( Exception e )
        {
            try
            {
                if ( repoSession != null )
                    repoSession.logoff();
            }
            catch (Exception ee)
            {
                
            }
            
            // Any failure during load, including one raised while opening the session, is reported
            // as a job store open failure.
            throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_OPEN_JOBSTORE, "", e);            
        }
        
        return jobs;
    }
    
    
    /**
     * Wakes up all waiting threads.
     */
    @Override
    public void shutdown() {
        // Sets jobs to null and wakes up all the threads if !inCluster, otherwise notifies all waiters on jobs.
        if ( !inCluster )
        {
            jobs = null;
            
            // wake up all waiting threads
            synchronized (waitList) 
            {  
                int size = waitList.size();

                for (int i=0; i<size; i++) 

                {
                    TXJob job = waitList.elementAt(i);

                    if (job != null) 
                    {
                        // notify must be called while holding the job's monitor, or
                        // IllegalMonitorStateException is thrown.
                        synchronized(job) 
                        {
                            job.notify();   
                        }	
                    }
                }
            }
            
            return;
        }
        
        // In a cluster, waiters blocked in the timed jobs.wait of doWait are released early.
        synchronized(jobs)
        {
            jobs.notifyAll();
        }
    }
    
    /**
     * Return true if the job exists.
     */
    @Override
    public boolean jobExists(String tid) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;        
        
        if ( !inCluster )
        {
            return jobs.containsKey(tid);
        }
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
    
            boolean rc = store.containsKey(KEY + tid);
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            
            return rc;
        }
        catch ( RepositoryException e )
        {
            // terminate the session on error
            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e);
        }
    }
    
    /**
     * Return true if the job is no longer in the local store.
     * Always false in a cluster.
     */
    @Override
    public boolean jobGone(String tid) {
    	
    	if ( inCluster )
    	{
    		return false;
    	}
    	
        return !jobs.containsKey(tid);
    }

    /**
     * Views a job.
     *
     * @param tid the tid of the job you want.
     * @return job if it exists, null otherwise.
     */
    @Override
    public Object viewJob( String tid) {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return jobs.get(tid);
        }
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            Values tmp = (Values)store.get(KEY + tid);            
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            
            // A missing job entry gives null. Repository errors are logged and also give null, so
            // callers cannot tell them apart.
            if ( tmp == null )
                return null;
            
            return tmp.get("TXJob");
        }
        catch ( RepositoryException e )
        {
            // terminate the session on error
            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            return null;
        }
    }

    /**
     * Retrieves a job without waiting.
     * If no lock entry exists for the tid, creates one and returns null.
     * Returns null if the tid doesn't exist.
     */
    @Override
    public Object getJobNoWait( String tid) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return jobs.get(tid);
        }
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // Only the first caller for a tid creates the lock entry and gets null. A caller that
            // finds the lock already present reads the job, whoever the owner is.
            if (!store.containsKey(LOCK  + tid) )
            {
                // insert an entry lock-<tid>
                store.insert( LOCK + tid, ownerId );
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                // no lock existed before, return null
                return null;
            }
            
            // Don't return a job if non-existent (ie, no data.
            if (!store.containsKey(KEY + tid))
            {   store.destroy();
                repoSession.commit();
                repoSession.logoff();
                return null;
            }
                
            
            // now get a handle to the job
            Values tmp = (Values) store.get(KEY + tid);
            
            store.destroy();
            repoSession.commit();
            
            repoSession.logoff();
            
            return tmp.get("TXJob"); 
        }
        catch ( RepositoryException e )
        {
            // The store handle may still be null if the session failed, in which case destroy
            // throws and logoff is skipped; the outer catch swallows that.
            try
            {
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e);
        }
        
    }
    
    
    /**
     * Purges locks from the repository whose owner is this server but a different
     * instance, or whose owner host is not in the given cluster host list.
     */
    @Override
    public void purgeStaleLocks( Values clusterHosts)
    {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return;
        }
        
        try
        {
            Enumeration jobIds = jobKeys();
            
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            while ( jobIds.hasMoreElements() )
            {
                String tid = (String)jobIds.nextElement();
                
                // now get a handle to the job
                Values v = null;
                
                try
                {
                    v = (Values)store.get(LOCK + tid);
                }
                catch (RepositoryNoEntryException rnee)
                {
                    // A tid with no lock entry gets an empty Values, so ownerId is null and the
                    // tid is skipped.
                    v = new Values();
                }
                                
                String serverport = v.getString("ownerId");
                String instance = v.getString("ownerInstance");

                if ( serverport != null )
                {
                    String[] hostPortArray = IPAddressUtil.splitHostAndPortString(serverport);

                    String server = hostPortArray[0];
                    String port = hostPortArray[1];
                    
                    // Owner strings that cannot be split into host and port are left alone.
                    if((server == null) || (port == null))
                    {
                        continue;
                    }
                                        
                    if ( getOwner().equalsIgnoreCase(serverport) )
                    {
                        if ( !ownerInstance.equalsIgnoreCase(instance))
                        {
                            // new instance of the server on same port, delete this lock
                            store.delete(LOCK  + tid);
                        }
                        continue;
                    }
                    else
                    {
                        if ( clusterHosts.get(server) == null )
                        {
                            // server not in the cluster list
                            store.delete(LOCK  + tid);
                        }
                    
                    }
                }
                // Each tid is committed separately, so deletions made before a later failure are
                // kept.
                repoSession.commit();
            }
            
            store.destroy();
            repoSession.commit();
            
            repoSession.logoff();
        }
        catch ( Exception e ) 
        {
            try
            {
                store.destroy();
                repoSession.logoff();
            }
            catch (Exception ee)
            {
                
            }
            
            e.printStackTrace();
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);            
        }

    }
    
    /**
     * Retrieves a job.
     * @param tid the tid of the job to obtain.
     * @return the Job.
     */
    @Override
    public Object getJob(String tid) throws TXJobException {

        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return jobs.get(tid);
        }
        
        try
        {
            
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // Don't return a job if non-existent (ie, no data.
            // return null 
            if (!store.containsKey(KEY + tid))
            {   store.destroy();
                repoSession.commit();
                repoSession.logoff();
                return null;
            }
            
            // now get a handle to the job
            Values tmp = (Values) store.get(KEY + tid);
            
            
            store.destroy();
            repoSession.commit();
            
            repoSession.logoff();
            
            return tmp.get("TXJob"); 
        }
        catch ( RepositoryException e )
        {
            try
            {
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);            
            throw new TXJobException(e);
        }
    }
    
    
    /**
     * In a clustered environment:
     * 		Retrieves a job and checks to see if the job belongs to this instance.
     *      If so, returns it, if not, returns null;
     *      If the job is not locked, returns getJob(tid).
     *  
     * In an non-clustered environment:
     *      Just returns the job.
     *      
     * @param tid the tid of the job to obtain.
     * @return the Job.
     */
    @Override
    public Object getJobIfMine(String tid) throws TXJobException {

        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return jobs.get(tid);
        }
        
        try
        {
            
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // now check if we own the job
            String curOwner = jobOwner(repoSession, store, tid);

            // With no lock entry the job counts as unowned and is fetched like any other, using a
            // fresh session opened by getJob.
            if ( curOwner == null )
            {
                
                // release locks
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                
                // call get job and check again, simpler.
                return getJob(tid);
            }            
            
            // Owners are compared as exact strings here, while purgeStaleLocks compares them
            // ignoring case.
            if ( !curOwner.equals(getOwner()) )
            {
                // release locks
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                
                return null;
            }
            

            // now get a handle to the job
            Values tmp = (Values) store.get(KEY + tid);
            
            store.destroy();
            repoSession.commit();
            
            repoSession.logoff();
            
            return tmp.get("TXJob"); 
        }
        catch ( RepositoryException e )
        {

            try
            {
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e);
        }        
        
    }

    /**
     * In a clustered environment:
     *      Opens and commits a repository session for the store; no lock entries are removed.
     *  In an non-clustered environment:
     *      Do nothing
     */
    @Override
    public void releaseJob( String tid) throws TXJobException {
        if ( !inCluster )
        {
            return;
        }

        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        try
        {  
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            store.destroy();
            repoSession.commit();    
            
            repoSession.logoff();
        }
        catch ( Exception e)
        {
            try
            {
                repoSession.logoff();
            }
            catch (Exception ee)
            {
                
            }
        }
       
    }

    /**
     * Does any kind of work to set up the job store so the caller can get a job.
     * The T thread should call this method. 
     * This is basically the tid in a virtual wait queue.
     */
    @Override
    public void doWait(TXJob job)
    throws TXJobException {
        try {
            if ( !inCluster )
            {
                synchronized (waitList) {
                    waitList.add(job);
                }
                
                job.wait();
            }
            else
            {
                // In a cluster, the thread first waits on jobs for up to jobPendingWait ms so
                // other servers can pick up the job. A zero setting waits until notified.
                synchronized (jobs)
                {
                    // If in a cluster, release the job and wait for the pending timeout
                    releaseJob(job.getTid());
                    jobs.wait(jobPendingWait); // give other servers a chance
                }
                
                job.wait();
            }
        } catch (InterruptedException ex) {}
    }

    /**
     * <P>Does any kind of work or "set-up" to let the a T thread blocked on
     * doWait(TXJob) call proceed.  We'll call this the wake up method.
     * In effect, this is the tid being removed from the virtual wait queue.</P>
     */
    @Override
    public void doNotify(TXJob job) throws TXJobException {
        job.notify();  // this wakes up the job thread with the matching tid in doWait()
        if ( !inCluster )
        {   synchronized (waitList) {
                waitList.removeElement(job);  // this takes the job matching tid out of the queue...
            }

            return;
        }
        synchronized (jobs)
        {
            jobs.notifyAll();
            releaseJob(job.getTid());
        }
    }

    /**
     * Add the job to the store.  Returns true if the job was added, or
     * false if the job could not be added (in case an alternative tid was needed).
     * @return true if successfully added, false otherwise
     */
    @Override
    public boolean addJob(String tid, TXJob job)
    throws TXJobException {
        if ( !inCluster )
        {
            if (jobs.containsKey(tid))
                return false;
            jobs.put(tid, job);
        }
        
        // update the job now will save the job, add the data as necessary, etc.
        updateJob(job);
        return true;
    }
    
    /**
     * Returns the IData associated with the job.
     */
    @Override
    public IData getJobData(TXJob job) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        IData data = job.getData();
        if (data != null){
            return data;
        }
        
        Values v = null;
        
        // there wasn't data on the job, look elsewhere
  
        try 
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            try
            {
                // load the data
                v = (Values)store.get(DATA + job.getTid());
            }
            catch (RepositoryNoEntryException rnee )
            {
                try
                {
                    repoSession.rollback();
                }
                catch ( Exception eee )
                {
                    
                }

                throw new TXJobException(TXJobExceptionBundle.class,
                        TXJobExceptionBundle.TXJOB_TXMGR_LOAD_NULL_DATA, "", rnee);             
            }
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            
            data = v.getIData();

        }
        catch ( RepositoryException e )
        { 
            // terminate the session on error
            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_LOAD_DATA, "", e);            
        }
        return data;

    }

    /**
     * Returns true if the job has data.
     */
    @Override
    public boolean jobHasData(TXJob job) throws TXJobException {
        if (job.getData() != null)
            return true;
        IRepository repoSession = null;
        try
        {
            repoSession = getRepoSession();
            IRepoDirectory store = getStoreDirectory(repoSession);
            boolean rc = store.containsKey(DATA + job.getTid());
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            return rc;
        }
        catch ( RepositoryException e )
        {
            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_LOAD_DATA, "", e);
        }
    }
    
    /**
     * Updates the job in the repository.
     */
    @Override
    public void updateJob(TXJob job) throws TXJobException {
        updateJob(job, false, false);
    }
    
    /**
     * Updates the job in the repository, and writes the job data
     * if there is any.
     */
    @Override
    public void updateJob(TXJob job, boolean retainLock, boolean bReverseupdateallowed) throws TXJobException
    {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        Values jobData = null;
        Object[][] params = null;
        String tid = job.getTid();
        
        try
        {
            
            params = new Object[][]
                                   { {"TXJob", job} };
            jobData = new Values(params);  
    
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);            

            // retry on connection failures, up to 30 times as updateJobFile does
            int tries = 0;
            while ( true)
            {
                try
                {
                    store.put( KEY + tid, jobData);
                    
                    // this should free up any repository locks
                    repoSession.commit();  

                    // successfully did the put and commit, exit
                    break;
                }
                catch ( RepositoryConnFailedException rcfe )
                {
                    // try again, unless the repository stays out of reach
                    if ( ++tries > 30 ) throw rcfe;
                    continue;                    
                }
                catch ( RepositoryException re )
                {
                    try
                    {
                        repoSession.rollback();
                    }
                    catch ( Exception e )
                    {
                        
                    }
                    
                    throw re;
                    
                }
                
            }

            IData data = job.getData();
            
            // if there is data attached to the job, write it out as well
            if ( data != null )
            {
                tries = 0;
                while ( true )
                {
                    try 
                    {
                        // Now write the data, no longer in a Values 
                        store.put( DATA + tid, Values.use(data));
                        
                        // and release the locks
                        repoSession.commit();
                        
                        // resets the data sent on the job so can be replaced
                        job.resetData();
                        
                        // keep data out of memory
                        break; // exit while
                    }
                    catch ( RepositoryConnFailedException rcfe )
                    {
                        // try again, unless the repository stays out of reach
                        if ( ++tries > 30 ) throw rcfe;
                        continue;
                    }
                    catch ( RepositoryException re )
                    {
                        try
                        {
                            repoSession.rollback();
                        }
                        catch ( Exception e )
                        {
                            
                        }
                        
                        throw re;
                        
                    }
                }
                
            }       
                
        }
        catch ( RepositoryException e)
        {
            try
            {
                repoSession.rollback();
            }
            catch ( Exception ee )
            {
                
            }
            throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);                
            
        }
        finally
        {
            TXRmtJobMgr.debugLog("updateJob " + job.getStatus(), tid, 7);
            if ( inCluster && !retainLock)
            {
                // locks are not released here
            }
            
            // The commit runs even after a failed rollback and errors are ignored. If the session
            // was never opened, the NullPointerException is swallowed here too.
            try
            {
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
            }
            catch ( Exception e )
            {
               // on rollback, may not have been able to commit, so ignore
            }
        }
    }
    
    /**
     * Removes a job from the store.
     */
    @Override
    public void removeJob(String tid) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        // Outside a cluster an unknown tid returns at once. Known jobs are still removed from the
        // repository.
        if ( !inCluster )
        {
            TXJob job = (TXJob) jobs.remove(tid);
            if ( job == null ) return;      // not known. Just return
        }
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // remove job data if it exists
            if (store.containsKey(KEY + tid))
                store.delete(KEY + tid);
            
            if (store.containsKey(DATA + tid))
                store.delete(DATA + tid);
            
            // cleanup the lock if necessary
            if ( inCluster && store.containsKey(LOCK + tid))
                store.delete(LOCK + tid);
            
            store.destroy();
            repoSession.commit();
            
            repoSession.logoff();
        }
        catch ( RepositoryException e)
        {

            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_REMOVE_JOB, "", e);
        }
    }

    /**
     * Return all the job identifiers in this job store.
     *
     * @returns all tids in an enumeration
     */
    @Override
    public Enumeration jobKeys() {
        
        // In a cluster the tids come from the repository, not from the jobs table, so they reflect
        // entries written by every server sharing the store.
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return jobs.keys(); 
        }
        
        String[] entryKeys = null; 
        Vector<String> KeysOfJobs = new Vector<String>();
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory( repoSession );            
        
            entryKeys = store.getAllEntryKeys();
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            
            // The keys are copied only after the session is closed, so JobKeys never reads from
            // the repository. On a repository error the result is an empty enumeration, not an
            // exception.
            for(int i=0; i < entryKeys.length; i++)
            {
  
                KeysOfJobs.add(entryKeys[i]);
            }
        }
        catch ( RepositoryException re )
        {
            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            
        }
        
        return new JobKeys(KeysOfJobs.elements());
    }

    /**
     *Attempt to singly own the right to sweep the job store.  This should be
     *called only when inited is true.
     *@return true if you own the right to sweep the job store
     */
    @Override
    public boolean startSweep() throws TXJobException {
        boolean rc = false;
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster )
        {
            return true;
        }
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // another server already owns the sweeper lock
            if ( store.containsKey("Sweeper") && !haveSweepLock(repoSession, store) )
            {
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                return false;
            }
            
            // create the sweeper lock document
            store.put("Sweeper", ownerId);
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            return true;
        }
        catch ( RepositoryException e )
        {
            try
            {
                repoSession.logoff();
            }
            catch ( Exception ee )
            {
                
            }
            
            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e);
        }
    }

    /**
     * Call this method to signal the end of job store sweeping.
     */
    @Override
    public void endSweep() throws TXJobException {
        
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        if ( !inCluster ) return;
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory(repoSession);
            
            // Only the server recorded in the Sweeper entry may delete it; others get a not-locked
            // error.
            if (!haveSweepLock(repoSession, store)) 
            {
                // No Lock, so stop 
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
                
                throw new TXJobException(TXJobExceptionBundle.class, 
                        TXJobExceptionBundle.TXJOB_TXMGR_JOB_NOT_LOCKED, "");               
            }          
            
            // remove the lock doc
            try 
            {
                store.delete("Sweeper");
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
            } 
            catch(RepositoryException re) 
            {
                try
                {
                    repoSession.logoff();
                }
                catch (Exception ee)
                {
                    
                }

                throw new TXJobException(TXJobExceptionBundle.class, 
                        TXJobExceptionBundle.TXJOB_UNABLE_REMOVE_LOCK, "", re);                
            }
        }
        catch (RepositoryException e)
        {
            try
            {
                repoSession.logoff();
            }
            catch (Exception ee)
            {
                
            }

            JournalLogger.logError(9998, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e);
        }
        
    }

    /**
     * Returns the owner of a job; null if it wasn't locked
     */
    private String jobOwner(IRepository repoSession, IRepoDirectory store, String tid) throws RepositoryException
    {
        Values tmp = null;
        
        try
        {
            // A missing entry raises RepositoryNoEntryException and gives null. The commit
            // releases read locks before the caller continues.
            tmp = (Values)store.get( LOCK + tid);
            repoSession.commit();
        }
        catch ( RepositoryNoEntryException rnee )
        {
            // null will be returned
        }
        
        return tmp == null ? null : tmp.getString("ownerId");
        
    }
    
    private boolean haveSweepLock( IRepository repoSession, IRepoDirectory store) throws RepositoryException
    {
        Values tmp = (Values) store.get("Sweeper");
            
        // no sweep lock, so return false
        if ( tmp == null )
        {
            return false;
        }
        
        String jobOwner = tmp.getString("ownerId");
        
        if ( jobOwner != null )
        {

            if ( jobOwner.equals(getOwner()) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the job to a temp file, moves the current file to .bak, renames the temp file into
     * place, then deletes the backup. This way a crash leaves either the old file or the backup
     * intact.
     */
    private void updateJobFile(TXJob job) throws TXJobException {
        Coder coder = new XMLCoder(true);
        Object[][] params = new Object[][] { {"TXJob", job} };
        Values data = new Values(params);
        String tid = job.getTid();
        File oldFile = jobFile(tid);
        File newFile = tmpJobFile(tid);
        File backupFile = backupJobFile(tid);

        boolean done = false;
        int tries=0; //out of memory only
        
        while(!done) {
        try {
            if (newFile.exists()) {
                newFile.delete();		// save it to the file first to avoid corrupting the original
            }
            // Even if these succeed, if jobFile(tid) is excessively large,
            // it can still cause an out of memory exception
            coder.writeToFile(newFile, data);

	    //now switch over to the new data after moving the original to the backup file
            if (backupFile.exists()) {
                backupFile.delete();
            }
            // Move the original to the backup file
            boolean cleanBackup=false;
            if (oldFile.exists()) {
                oldFile.renameTo(backupFile);
                cleanBackup=true;
            }
    
            newFile.renameTo(oldFile);    	//finally, switch over
	    
            // And remove the backup file.
	    if(cleanBackup) backupFile.delete();
			
            done=true;

            JournalLogger.logDebugPlus(3, 29, JournalLogger.FAC_TRXJOB, job.getStatusMsg());
        } catch ( OutOfMemoryError om) {
	    // Out-of-memory errors are retried every 10 s, up to 32 attempts. An interrupt sets tries
	    // to 100, so the next failure throws.
	    if(tries>30) throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", om);
	    else {
	        try{Thread.sleep(10000);} catch(InterruptedException e) {tries=100;}
	    }
	    tries++;
	} catch (Throwable e) {
            throw new TXJobException(TXJobExceptionBundle.class,
                    TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
	} }
    }

    private File jobFile(String tid) {
        return new File(storePath + File.separator + tid + FILE_EXTENSION);
    }
    
    private File tmpJobFile(String tid) {
        return new File(storePath + File.separator + tid + TMP_EXTENSION);
    }
    
    private File backupJobFile(String tid) {
        return new File(storePath + File.separator + tid + BAK_EXTENSION);
    }

    /**
     * Removes data entries whose job entry is gone. The enumeration comes from jobKeys, which
     * yields only bare tids, so a key starting with DATA is only seen when a tid itself starts
     * with that letter.
     */
    @Override
    public void cleanup() {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        
        Enumeration keyEnum = jobKeys();
        
        try
        {
            repoSession = getRepoSession();
            
            store = getStoreDirectory( repoSession );            
            
            while (keyEnum.hasMoreElements()) {
                String key = (String) keyEnum.nextElement();
                // The first character is treated as the entry-type prefix, as with the store's
                // K/D/L entry keys.
                String tid = key.substring(1);
                // if it's a data key and there is no job key,
                // remove the data.
                if (key.startsWith(DATA) && !store.containsKey(KEY + tid))
                {    store.delete(key);
                    JournalLogger.logDebugPlus(3, 73, JournalLogger.FAC_TRXJOB, tid);
                }                
            }
            
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
        }
        catch (Exception e)
        {
            try
            {
                repoSession.logoff();
            }
            catch (Exception ee)
            {
                
            }            
        }
    }

    class JobFileFilter implements FilenameFilter{
        String ext;
        JobFileFilter(String ext){
            this.ext = ext;
        }
        
        @Override
        public boolean accept(File dir, String name){
            return name.endsWith(ext);
        }
    }
    
    /**
     * Filters an enumeration of raw repository entry keys down to the job keys, returning each tid
     * without its one-character prefix. Data, lock and other entries are skipped.
     */
    public class JobKeys implements Enumeration{
        Enumeration keys;
        String next;
        
        public JobKeys(Enumeration keys) {
            this.keys = keys;
        }
        
        /**
         * Advances the underlying enumeration to the next key starting with KEY and holds its tid
         * in next, so repeated calls without nextElement don't skip entries.
         */
        @Override
        public boolean hasMoreElements() {
            if (next != null) {
                return true;
            } else {
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    // Every key is assumed to be at least one character long; an empty key would
                    // throw here.
                    String tid = key.substring(1);
                    if (key.startsWith(KEY)) {
                        next = tid;
                        break;
                    }
                }
            }
            return next != null;
        }

        /**
         * Returns the tid found by the last hasMoreElements call and clears it; calling this
         * without hasMoreElements first returns null rather than advancing.
         */
        @Override
        public Object nextElement() { 
            Object tmp = next;
            next = null;
            return tmp;
        }
        
    }
    
    // return true if watt.server.cluster.aware is true, else false
    private boolean isConfigForCluster()
    { 
        return  Boolean.valueOf(Config.getProperty( "false", "watt.server.cluster.aware")).booleanValue();   
    }
	
}
