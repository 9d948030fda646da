package org.sollavik.engine;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.joda.time.DateTime;
import org.sollavik.engine.db.WorkoutDAO;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.DateFormatException;
import org.sollavik.engine.exceptions.SynchronizationException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class is an engine to help connect to and import data from
 * the nikeplus.com website. It uses the NikePlusCom importer to import
 * nike plus data once the connection to the website is done.
 * 
 */
public class NikePlusWebsiteEngine {

    /**
     * The user name to use
     */
    private String userName = "";
    
    /**
     * The password to use
     */
    private String password = "";

    /**
     * The reader
     */
    private SAXReader reader;

    /**
     * The WorkoutDAO to use
     */
    private WorkoutDAO workoutDAO;

    /**
     * The logger
     */
    private static final Logger log = Logger.getLogger(NikePlusWebsiteEngine.class
            .getName());

    /**
     * Constructor
     * @param m_userName the user name to use
     * @param m_password the password to use
     * @param m_workoutDAO the WorkoutDAO to use
     * @throws IllegalArgumentException if one of the arguments is null
     */
    @SuppressWarnings("synthetic-access")
    public NikePlusWebsiteEngine(String m_userName, String m_password, WorkoutDAO m_workoutDAO) throws IllegalArgumentException {
        // preconditions
        if (m_userName == null) {
            log.error("The parameter 'm_userName' is null");
            throw new IllegalArgumentException(Engine
                    .getI18nMessage("NullArgumentException",
                            new Object[] { "m_userName" }));
        }
        if (m_password == null) {
            log.error("The parameter 'm_password' is null");
            throw new IllegalArgumentException(Engine
                    .getI18nMessage("NullArgumentException",
                            new Object[] { "m_password" }));
        }
        if (m_workoutDAO == null) {
            log.error("The parameter 'm_workoutDAO' is null");
            throw new IllegalArgumentException(Engine
                    .getI18nMessage("NullArgumentException",
                            new Object[] { "m_workoutDAO" }));
        }
        // Only null is rejected above; empty user names or passwords are accepted here and fail
        // only at the server.
        this.userName = m_userName;
        this.password = m_password;
        this.workoutDAO = m_workoutDAO;
        // This one reader, configured once here, parses every response this engine fetches.
        this.reader = new SAXReader();
        // never resolve external entities or DTDs from remote documents
        this.reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD resolves to an empty stream. A DOCTYPE naming a
                // remote DTD therefore parses without a network fetch, and any entity declared
                // only in that DTD stays undefined.
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * Authentication to the nikeplus.com website.
     * @return the cookie returned my the nikeplus.com website when the authentication was successful
     * @throws SynchronizationException if the authentication failed
     * @throws IOException if there is a network error or opening the URL
     * @throws DocumentException if there is a parsing error and the URL doesn't lead to a proper nike plus document format
     */
    public String authenticate() throws SynchronizationException, IOException, DocumentException {
        // cookie returned if the authentication is successful
        String cookie = "";
        // string for parsing
        String headerName;
        // This is the header index for the cookie search, later reused as the position of ';'. The
        // credentials below are URL-encoded as UTF-8, so characters such as & or = cannot break
        // the query string.
        int i;
        // URL for generating the pin
        URL authenticationUrl = new URL(Configuration.AUTHENTICATION_URL+"login="+URLEncoder.encode(this.userName, "UTF-8")+"&password="+URLEncoder.encode(this.password, "UTF-8"));
        // connection
        URLConnection nikePlusConnection = authenticationUrl.openConnection();
        nikePlusConnection.setDoOutput(true);
        // Reading the answer
        Document nikePlusAuthenticationDocument = this.reader.read(nikePlusConnection.getInputStream());
        assert nikePlusAuthenticationDocument != null;
        Node nikePlusConnectionStatusNode = nikePlusAuthenticationDocument.selectSingleNode("/plusService/status");
        // With assertions disabled, a response without /plusService/status fails with
        // NullPointerException on the next line rather than SynchronizationException.
        assert nikePlusConnectionStatusNode != null;
        String nikePlusConnectionStatus = nikePlusConnectionStatusNode.getStringValue();
        // The status is compared without regard to case, so "SUCCESS" also passes. Any other
        // value, including an empty element, ends in AuthenticationFailure.
        if (nikePlusConnectionStatus.compareToIgnoreCase("success") == 0) {
            // the connection was successful
            i = 1;
            // looking for the cookie
            while (((headerName = nikePlusConnection.getHeaderFieldKey(i)) != null) &&
                    (cookie.compareTo("") == 0)) {
                // Header keys start at index 1 because index 0 of an HTTP response holds the
                // status line, which has no key. The loop stops at the first Set-Cookie value that
                // starts with PSESSIONID, or when the keys run out; other cookies are ignored.
                if (headerName.compareToIgnoreCase("Set-Cookie") == 0) {
                    // cookie found
                    if (nikePlusConnection.getHeaderField(i).startsWith("PSESSIONID")) {
                        cookie = nikePlusConnection.getHeaderField(i);
                    }
                }
                ++i;
            }
            if (cookie != null) {
                // we are discarding the additional information
                i = cookie.indexOf(";");
                // For example, "PSESSIONID=abc; Path=/" becomes "PSESSIONID=abc", the name=value
                // form later sent back in the cookie header.
                if (i >= 0) {
                    // the cookie carries additional attributes after ';',
                    // we only need the first part of the cookie
                    cookie = cookie.substring(0, i);
                } else if (cookie.compareTo("") == 0) {
                    // no session cookie was sent
                    throw new SynchronizationException(Engine.getI18nMessage("AuthenticationFailure"));
                }
            } else {
                throw new SynchronizationException(Engine.getI18nMessage("AuthenticationFailure"));
            }
        } else {
            throw new SynchronizationException(Engine.getI18nMessage("AuthenticationFailure"));
        }
        return cookie;
    }
    
    /**
     * Retrieves all the workouts from the nikeplus.com website.
     * @param m_cookie the cookie to use (get this information from the authenticate() method)
     * @return a map with the keys being the workout DateTime's and the values being the nike plus workout ID's
     * @throws IllegalArgumentException if the parameter "m_cookie" is null
     * @throws SynchronizationException if the authentication failed
     * @throws IOException if there is a network error or opening the URL
     * @throws DocumentException if there is a parsing error and the URL doesn't lead to a proper nike plus document format
     * @throws DateFormatException if there is a parsing error when converting the string representing the date into a date object 
     */
    @SuppressWarnings("unchecked")
    public Map<DateTime, Long> getWorkoutsFromWebsite(String m_cookie) throws IllegalArgumentException, SynchronizationException, IOException, DocumentException, DateFormatException {
        // check parameter
        if (m_cookie == null) {
            log.error("The parameter 'm_cookie' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[]{"m_cookie"}));
        }
        // map with the keys being the workout DateTime's and the values being the nike plus workout ID's
        Map<DateTime, Long> workoutsFromWebsite = new HashMap<DateTime, Long>();
        // useful for parsing
        String workoutDateTimeValue;
        DateTime workoutDateTime;
        String workoutIdValue;
        long workoutId;
        // URL for getting the workouts' list
        URL getWorkoutsListUrl = new URL(Configuration.GET_WORKOUTS_LIST_URL);
        // connection
        URLConnection nikePlusConnection = getWorkoutsListUrl.openConnection();
        nikePlusConnection.setDoOutput(true);
        // The cookie from authenticate() is sent as is. HTTP header names are case-insensitive, so
        // the lowercase name is equivalent to Cookie.
        nikePlusConnection.setRequestProperty("cookie",m_cookie);
        // Reading the answer
        Document workoutsListDocument = this.reader.read(nikePlusConnection.getInputStream());
        assert workoutsListDocument != null;
        Node nikePlusConnectionStatusNode = workoutsListDocument.selectSingleNode("/plusService/status");
        assert nikePlusConnectionStatusNode != null;
        String nikePlusConnectionStatus = nikePlusConnectionStatusNode.getStringValue();
        if (nikePlusConnectionStatus.compareToIgnoreCase("success") == 0) {
            // the connection was successful
            List<Node> listOfWorkouts = workoutsListDocument.selectNodes("/plusService/runList/run");
            assert listOfWorkouts != null;
            for (Node workoutNode : listOfWorkouts) {
                assert workoutNode != null;
                Node workoutDateTimeNode = workoutNode.selectSingleNode("startTime");
                assert workoutDateTimeNode != null;
                workoutDateTimeValue = workoutDateTimeNode.getStringValue();
                assert workoutDateTimeValue != null;
                workoutDateTime = Time.getDate(workoutDateTimeValue);
                workoutIdValue = workoutNode.valueOf("@id");
                assert workoutIdValue != null;
                // A run without an id attribute gives "", and parseLong throws
                // NumberFormatException. That exception is not declared here and aborts the whole
                // listing.
                workoutId = Long.parseLong(workoutIdValue);
                // Keys are start times, so two runs with the same start time keep only the id of
                // the later one in document order.
                workoutsFromWebsite.put(workoutDateTime,workoutId);
            }
        } else {
            // Any non-success status is reported as AuthenticationFailure, whatever reason the
            // server gives.
            throw new SynchronizationException(Engine.getI18nMessage("AuthenticationFailure"));
        }
        return workoutsFromWebsite;        
    }
    
    /**
     * Imports a certain workout from the nikeplus.com website.
     * @param m_cookie the cookie to use (get this information from the authenticate() method)
     * @param m_nikePlusWorkoutId the nikeplus.com workout ID corresponding to the workout to import
     * @return the Workout imported by the method
     * @throws IllegalArgumentException if the parameter "m_cookie" is null
     * @throws SynchronizationException if the authentication failed
     * @throws IOException if there is a network error or opening the URL
     * @throws DocumentException if there is a parsing error and the URL doesn't lead to a proper nike plus document format
     * @throws DateFormatException if there is a parsing error when converting the string representing the date into a date object 
     * @throws WorkoutDAOSysException if the workout can not be saved to the local storage
     */
    public Workout importWorkout(String m_cookie, long m_nikePlusWorkoutId) throws IllegalArgumentException, SynchronizationException, IOException, DocumentException, DateFormatException, WorkoutDAOSysException {
        // the Workout imported by the current method
        Workout workout;
        // check parameter
        if (m_cookie == null) {
            log.error("The parameter 'm_cookie' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[]{"m_cookie"}));
        }
        // URL for getting the workout
        URL getWorkoutDetailsUrl = new URL(Configuration.GET_WORKOUT_DETAILS_URL+m_nikePlusWorkoutId);
        // connection
        URLConnection nikePlusConnection = getWorkoutDetailsUrl.openConnection();
        // The id is appended as decimal text with no separator, so GET_WORKOUT_DETAILS_URL has to
        // end exactly where the id belongs.
        nikePlusConnection.setDoOutput(true);
        nikePlusConnection.setRequestProperty("cookie",m_cookie);
        // Reading the answer
        Document workoutDocument = this.reader.read(nikePlusConnection.getInputStream());
        assert workoutDocument != null;
        Node nikePlusConnectionStatusNode = workoutDocument.selectSingleNode("/plusService/status");
        assert nikePlusConnectionStatusNode != null;
        String nikePlusConnectionStatus = nikePlusConnectionStatusNode.getStringValue();
        if (nikePlusConnectionStatus.compareToIgnoreCase("success") == 0) {
            // the connection was successful
            NikePlusCom nikePlusCom = new NikePlusCom(workoutDocument,this.workoutDAO);
            workout = nikePlusCom.importNikePlusDocument();
        } else {
            throw new SynchronizationException(Engine.getI18nMessage("AuthenticationFailure"));
        }
        return workout;            
    }
}
