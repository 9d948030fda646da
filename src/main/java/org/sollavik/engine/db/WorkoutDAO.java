package org.sollavik.engine.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.engine.Period;
import org.sollavik.engine.SnapshotEvent;
import org.sollavik.engine.SnapshotType;
import org.sollavik.engine.entities.Measurement;
import org.sollavik.engine.entities.Snapshot;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

/**
 * Data Access Object for the database operations with workouts data.<br/>
 * The database is embedded.
 * <p>
 * DAO stands for Data Access Object. It is an object that allows to perform several operations on a database without the need
 * to know in detail the DBMS (Database Management System). It is used mostly for the <i>CRUD</i> operations: <b>C</b>reate,
 * <b>R</b>etrieve, <b>U</b>pdate, <b>D</b>elete.
 * </p>
 * 
 */
public final class WorkoutDAO {

	/**
	 * <code>dbProperties</code> contains the properties defining the database behavior
	 */
	private Properties dbProperties;

	/**
	 * <code>isConnected</code> indicates if the application is connected to the database
	 */
	private boolean isConnected;
	
	/**
	 * Connection to the database
	 */
	private Connection dbConnection;
	
	/**
	 * The Log4j logger
	 */
	private static final Logger log = Logger.getLogger(WorkoutDAO.class.getName());
		
	/**
	 * WorkoutDAO constructor
	 * 
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public WorkoutDAO() throws WorkoutDAOSysException {
		Statement stmt = null;
		ResultSet rs = null;
		
		// The system path for the database 
		setDBSystemDir();
		
		// Load the database properties and the driver
		dbProperties = loadDBProperties();
		// The driver class name comes from the bundled properties file; the driver must be loaded
		// before any DriverManager.getConnection call.
		String driverName = dbProperties.getProperty("derby.driver");
		this.loadDatabaseDriver(driverName);
		
		// Database creation, when necessary
		if (!dbExists()) {
			// A freshly created database is built from the schema script, so it needs no column
			// upgrade; only the else branch checks older databases.
			this.createDatabase();
		}
		else {			
			// connect() throws rather than returning false when DriverManager fails, so the check
			// below only covers a null connection.
			boolean isConnectedDB = connect();
			if (!isConnectedDB) {
				log.error("The connection to the database cannot be established");
				throw new WorkoutDAOSysException(Engine.getI18nMessage("DbConnectionException"));
			}

			// ====================================
			// Table APP.Measurement
			// ====================================
			
			// Check if the column heart_rate exists, otherwise add it to the tables
			try {
				// The column check and ALTER statements run on the connection opened just above,
				// which has auto-commit disabled, so the schema change is only committed by a
				// later commit on this connection.
				stmt = dbConnection.createStatement();
				// The presence of HEART_RATE in APP.Measurements is the only marker checked; when
				// it is missing, the column is added to all three tables in one pass, so a
				// database where only some tables were altered would not be repaired here.
				rs = dbConnection.getMetaData().getColumns(null, "APP", "MEASUREMENTS", "HEART_RATE");
				if (!rs.next()) {
					// @formatter:off
					stmt.executeUpdate("ALTER TABLE APP.Workouts ADD heart_rate SMALLINT not null constraint WORKOUTS_HEART_RATE_CK check (heart_rate >= 0) default 0");
					stmt.executeUpdate("ALTER TABLE APP.Snapshots ADD heart_rate SMALLINT not null constraint SNAPSHOTS_HEART_RATE_CK check (heart_rate >= 0) default 0");
					stmt.executeUpdate("ALTER TABLE APP.Measurements ADD heart_rate SMALLINT not null constraint MEASUREMENTS_HEART_RATE_CK check (heart_rate >= 0) default 0");
					// @formatter:on
				}		
			}
	        catch (SQLException e) {
	            log.error("Impossible to add the column HEART_RATE: " + getExceptionMessage(e));
                throw new WorkoutDAOSysException(Engine.getI18nMessage("DbConnectionException", null), e);
	        }
			finally {
				closeResultSet(rs);
				closeStatement(stmt);
			}
		}
	}

	/**
	 * Sets the system directory of the database
	 */
	private void setDBSystemDir() {
		
		/* 
		 * In derby, the system directory is given by the system property derby.system.home, set with
		 * System.setProperty(); the directory itself is created here when it does not exist yet.
		 */
		System.setProperty("derby.system.home", Configuration.ENGINE_CONFIGURATION_FOLDER_PATH );
		// mkdir() returns false when the folder already exists as well as when creation fails, so
		// the logged value does not by itself mean an error; parent folders are not created.
		File fileSystemDir = new File(Configuration.ENGINE_CONFIGURATION_FOLDER_PATH );
		boolean dbSystemDirCreated = fileSystemDir.mkdir();
		log.info("Directory created? " + dbSystemDirCreated);
	}

	/**
	 * Loads the properties used to communicate with the database
	 * 
	 * @return The database properties object
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private Properties loadDBProperties() throws WorkoutDAOSysException {
		
		// The field is reassigned here and again by the caller with the returned object; both
		// refer to the same instance.
		dbProperties = new Properties();
		InputStream dbPropertiesInputStream = null;

		// When the resource is not on the classpath the stream is null and Properties.load fails
		// with a NullPointerException, which is not caught as an IOException.
		dbPropertiesInputStream = WorkoutDAO.class.getResourceAsStream("/org/sollavik/resources/db/DBConfiguration.properties"); 
		try {
			dbProperties.load(dbPropertiesInputStream);
			dbPropertiesInputStream.close();
		}
		catch (IOException e) {
			log.error("The database properties cannot be loaded", e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("LoadingPropertiesException"), e);
		}
						
		return dbProperties;
	}

	/**
	 * Loads the database driver whose name is given as parameter.
	 * 
	 * @param dbDriver The name of the database driver to load
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private void loadDatabaseDriver(String dbDriver) throws WorkoutDAOSysException {		

		/* 
		 * The driver registers itself with the DriverManager when loaded through Class.forName().
		 */
		try {
			// A ClassNotFoundException means the driver jar is not on the classpath; it is
			// reported as a WorkoutDAOSysException.
			Class.forName(dbDriver);
		}
		catch (ClassNotFoundException e) {
			log.error("The database driver cannot be loaded", e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("LoadingDriverException"), e);
		}
	}
	
	/**
	 * Indicates if the database already exists
	 * 
	 * @return Whether the database exists already
	 */
	private boolean dbExists() {
		
		// This path must match the name used in getDatabaseUrl(); if the two diverge, the
		// constructor may try to create an existing database or connect to a missing one.
		String dbLocation = getDatabaseLocation();
		File dbFileDir = new File(dbLocation);
				
		// Only the existence of the folder is tested, so an empty or partial folder counts as an
		// existing database and leads to connect() and the column check instead of table creation.
		return dbFileDir.exists();
	}
	
	/**
	 * Get the error messages of an exception thrown by a database operation
	 * 
	 * @param e The SQLException exception object
	 * @return The string containing all the error messages of the chained exceptions, one per line
	 */
	private String getExceptionMessage(SQLException e) {
		
        StringBuilder sb = new StringBuilder();
        SQLException ex = e;
        
        int i = 0;
        // The loop walks the chain given by getNextException(), numbering from 0; fields on one
        // line are appended without separators, so they read as, for example, "- Exception
        // #0Message: '...'SQLState: '...'".
        while (ex != null) {
            sb.append("- Exception #").append(i);
            sb.append("Message: '").append(ex.getMessage()).append("'");
            sb.append("SQLState: '").append(ex.getSQLState()).append("'");
            sb.append("ErrorCode: '").append(ex.getErrorCode()).append("'");
            sb.append("\n");
            ex = ex.getNextException();
            i++;
        }
		
		return sb.toString();
	}
	
	/**
	 * Creates the database
	 * 
	 * @return True if the database has been created successfully, false otherwise
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private boolean createDatabase() throws WorkoutDAOSysException {
		
		boolean dbCreated = false;
		
		long startCreatingDatabaseTime = System.currentTimeMillis();
		
		String dbUrl = this.getDatabaseUrl();
		// The "create" property tells the embedded driver to create the database on connect; it is
		// removed after use so later connections made with the same properties do not carry it.
		dbProperties.put("create", "true");
		
		try {
			dbConnection = DriverManager.getConnection(dbUrl, dbProperties);
			isConnected = true;
			
			// Auto-commit is turned off so that every table from the script is committed together
			// by createTables().
			dbConnection.setAutoCommit(false);
			
			// createTables() either returns true or throws, so dbCreated is false here only when
			// an exception has already left this method.
			dbCreated = createTables();
		}
		catch (SQLException e) {
			log.error("The database cannot be created: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("CreatingDatabaseException"), e);
		}
		
		// Remove "create" property once used
		dbProperties.remove("create");

		long endCreatingDatabaseTime = System.currentTimeMillis();
		
		log.info("The database has been created in " + (endCreatingDatabaseTime - startCreatingDatabaseTime) + " ms");
		
		return dbCreated;
	}
	
	/**
	 * Create the tables of the database
	 * 
	 * @return True if the tables have been created successfully, false otherwise
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private boolean createTables() throws WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		Statement stmt = null;
		InputStream createTableInputStream = null;

		// The start time is taken before the statement is created and the script is read, so the
		// logged duration includes parsing the script.
		long startCreatingTablesTime = System.currentTimeMillis();
		
		try {

			stmt = dbConnection.createStatement();

			// Create the tables from the SQL schema script
			createTableInputStream = WorkoutDAO.class.getResourceAsStream("/org/sollavik/resources/db/DatabaseSchema.sql");
			List<String> createTableStatements = getCreateTableStatements(createTableInputStream);
			assert createTableStatements != null;
			for (String  createTableStatement : createTableStatements) {
				assert createTableStatement != null;
				log.debug("Executed SQL statement: " + createTableStatement);
				// Each element must be a single statement; statements are run in file order, so a
				// table must come after the tables it references.
				stmt.execute(createTableStatement);
			}
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The tables cannot be created: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("CreatingTablesException"), e);
		}
		finally {
			closeStatement(stmt);
			if (dbConnection != null) {
				try {
					// Commit or rollback happens in finally so a failure part-way through the
					// script leaves no half-built schema; an exception here replaces any exception
					// thrown from the try block.
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The tables cannot be created: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("CreatingTablesException"), e);
				}
			}
		}

		long endCreatingTablesTime = System.currentTimeMillis();
		
		log.info("The tables have been created in " + (endCreatingTablesTime - startCreatingTablesTime) + " ms");
		
		return dbStatementSuccess;
	}
	
	/**
	 * Gets the URL of the database used
	 * 
	 * @return The database URL
	 */
	private String getDatabaseUrl() {
		
		// The URL is the configured prefix followed directly by the database name, so the
		// "derby.url" value must end with whatever separator the driver expects.
		String dbUrl = dbProperties.getProperty("derby.url") + Configuration.DB_NAME;
		
		return dbUrl;
	}

	/**
	 * Gets the absolute location of the database used
	 * 
	 * @return The database location
	 */
	private String getDatabaseLocation() {
		
		// This relies on derby.system.home having been set by setDBSystemDir(); otherwise the path
		// starts with "null/".
		String dbLocation = new StringBuilder().append(System.getProperty("derby.system.home")).append("/").append(Configuration.DB_NAME).toString();
				
		return dbLocation;
	}
	
	/**
	 * Connects to the database
	 * 
	 * @return True if the connection to the database has been established, false otherwise
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public boolean connect() throws WorkoutDAOSysException {
		
		String dbUrl = getDatabaseUrl();

		try {
			dbConnection = DriverManager.getConnection(dbUrl, dbProperties);
			// DriverManager either returns a connection or throws, so in practice isConnected is
			// only set false in the catch block.
			isConnected = (dbConnection != null);
			if (isConnected) {				
				// Every write method ends with an explicit commit or rollback, which depends on
				// auto-commit being off.
				dbConnection.setAutoCommit(false);
				log.trace("The connection to the database has been established");
			}			
		}
		catch (SQLException e) {
			isConnected = false;			
			log.error("The connection to the database cannot be established: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("DbConnectionException"), e);
		}
		
		return isConnected;
	}
	
	/**
	 * Disconnects from the database
	 * 
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void disconnect() throws WorkoutDAOSysException {
		
		if (isConnected) {		
			String dbUrl = getDatabaseUrl();		
			// The "shutdown" property asks the embedded driver to shut the database down on this
			// connect call; it is removed afterwards, so a later connect() does not send it.
			dbProperties.put("shutdown", "true");
			
			try {
				
				// For a database shutdown this call reports success by throwing an SQLException
				// with the SQL state 08006; any other failure becomes a WorkoutDAOSysException.
				dbConnection = DriverManager.getConnection(dbUrl, dbProperties);
				log.trace("The connection to the database has been stopped");
			}
			catch (SQLException e) {
				if (!"08006".equals(e.getSQLState())) {
					log.error("The connection to the database cannot be stopped: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("DbDisconnectionException"), e);
				}
				log.trace("The connection to the database has been stopped");
			}
			finally {
				dbProperties.remove("shutdown");
				// The connection closed here is whatever the shutdown call left in dbConnection,
				// not necessarily the one opened by connect().
				closeConnection(dbConnection);
			}
			// This line is reached only when neither the shutdown call nor closing the connection
			// throws.
			isConnected = false;
		}
	}
	
	/**
	 * Converts a SQL file to a list of strings representing the create table SQL statements, each statement ending with a
	 * line containing only ')'
	 * 
	 * @param fileInputStream The input stream of the SQL file to parse
	 * @return The list of strings with each string representing a SQL create table statement
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private static List<String> getCreateTableStatements(InputStream fileInputStream) throws WorkoutDAOSysException {

		BufferedReader in;
		String tmpLine;
		StringBuffer createTableStatement = new StringBuffer();
		List<String> listOfCreateTableStatements = new ArrayList<String>();
		
		try {			
			// Opening file
			in = new BufferedReader(new InputStreamReader(fileInputStream));			
			// Read until end of file
			while ((tmpLine = in.readLine()) != null) {
				// Skip the SQL comment lines
				if (!tmpLine.trim().startsWith("--")) {					
					// Copy the SQL statements into a single string
					createTableStatement.append(tmpLine);
					// Line breaks are kept so that statements stay readable in the debug log;
					// trimmed lines are not used, so indentation is also kept.
					createTableStatement.append("\n");
					// A statement ends only on a line that is exactly ")"; a line with trailing
					// spaces or ");" does not end it, and text after the last such line is dropped
					// without notice.
					if (tmpLine.compareToIgnoreCase(")") == 0) {
						// Add the complete statement to the list
						listOfCreateTableStatements.add(createTableStatement.toString());
						// Create a new buffer
						createTableStatement = new StringBuffer();						
					}					
				}
			}
			// The reader is closed only on success; after an IOException the stream is left open.
			in.close();
		}
		catch (IOException e) {
			log.error("Error converting the SQL script into a list of CREATE TABLE statements", e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("DbScriptException"), e);
		}
		
		return listOfCreateTableStatements;
	}	
	
    /**
     * Closes the connection
     * 
     * @param connection SQL connection to close
     * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
     *           bootstrap error occurs or a system configuration error occurs
     */
	private void closeConnection(Connection connection) throws WorkoutDAOSysException {
		
        if (connection != null) {
            try {
            	connection.close();
            } catch (SQLException e) {
                log.error("The connection cannot be closed: " + getExceptionMessage(e), e);
                throw new WorkoutDAOSysException(Engine.getI18nMessage("ConnectionStatementException"), e);
            }
        }
	}

	/**
	 * Closes the statement
	 * 
	 * @param statement SQL statement to close
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private void closeStatement(Statement statement) throws WorkoutDAOSysException {

		if (statement != null) {
			/*
			 * When a Statement object is closed, its current ResultSet object is also closed
			 */
			try {
				statement.close();
			}
			catch (SQLException e) {
				log.error("The statement cannot be closed: " + getExceptionMessage(e), e);
				throw new WorkoutDAOSysException(Engine.getI18nMessage("ClosingStatementException"), e);
			}
		}
	}
	
	/**
	 * Closes the result set
	 * 
	 * @param resultSet SQL result set to close
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private void closeResultSet(ResultSet resultSet) throws WorkoutDAOSysException {

		if (resultSet != null) {
			try {
				resultSet.close();
			}
			catch (SQLException e) {
				log.error("The resultset cannot be closed: " + getExceptionMessage(e), e);
				throw new WorkoutDAOSysException(Engine.getI18nMessage("ResultSetStatementException"), e);
			}
		}
	}	
	
	/**
	 * Saves a <code>Workout</code> object in the database, adding a new row in the table APP.Workouts
	 * 
	 * @param workout The <code>Workout</code> object to save
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void saveWorkout(final Workout workout) throws IllegalArgumentException, WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		PreparedStatement stmtSaveWorkout = null;
		String saveWorkoutSQLCode = "INSERT INTO APP.Workouts (IMPORTED_ON, NAME, DATE, DISTANCE, DURATION, CALORIES, COMMENTS, INTERVAL, HEART_RATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		if (workout == null) {
			log.error("The parameter 'workout' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"workout"}));
		}
		assert (workout.getImportedOn() != null);
		assert (workout.getName() != null);
		assert (workout.getDate() != null);
		assert (workout.getComments() != null);

		try {
			
			// Generated keys are requested so the new row id can be written back into the Workout
			// object.
			stmtSaveWorkout = dbConnection.prepareStatement(saveWorkoutSQLCode, Statement.RETURN_GENERATED_KEYS);
			stmtSaveWorkout.clearParameters();
			// Joda DateTime values are stored as Timestamps from their epoch milliseconds, so the
			// zone is lost and values are read back in the default zone.
			stmtSaveWorkout.setTimestamp(1, new Timestamp(workout.getImportedOn().toDate().getTime()));
			stmtSaveWorkout.setString(2, workout.getName());
			stmtSaveWorkout.setTimestamp(3, new Timestamp(workout.getDate().toDate().getTime()));
			stmtSaveWorkout.setInt(4, workout.getDistance());
			stmtSaveWorkout.setInt(5, workout.getDuration());
			stmtSaveWorkout.setShort(6, workout.getCalories());
			stmtSaveWorkout.setString(7, workout.getComments());
			stmtSaveWorkout.setShort(8, workout.getInterval());
			stmtSaveWorkout.setShort(9, workout.getHeartRate());

			int rowCount = stmtSaveWorkout.executeUpdate();
			ResultSet keys = stmtSaveWorkout.getGeneratedKeys();

			if (rowCount == 0 || !keys.next()) {
				log.error("Saving workout failed");
				// An insert that reports no row or no key is treated as a program error, not a
				// database error, so it is an AssertionError and is not wrapped.
				throw new AssertionError("This should never happen - method 'saveWorkout()' from class 'WorkoutDAO'");
			}
			workout.setId(keys.getLong(1));
			// The flag is set only after the id is stored, so any throw before it leads to a
			// rollback in finally.
			dbStatementSuccess = true;
		}
		catch (SQLIntegrityConstraintViolationException e) {
			dbStatementSuccess = false;
			log.error("The workout cannot be saved: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"workout"}), e);			
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The workout cannot be saved: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"workout"}), e);
		}
		finally {
			// Closing the statement also closes the generated-keys result set.
			closeStatement(stmtSaveWorkout);
			if (dbConnection != null) {
				try {
					// This commit or rollback pattern is repeated in every write method; with
					// auto-commit off, leaving it out would leave the change pending until some
					// later commit or rollback on the shared connection.
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The workout cannot be saved: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"workout"}), e);
				}
			}			
		}
	}
	
	/**
	 * Updates a <code>Workout</code> object in the database, modifying a row in the table APP.Workouts
	 * 
	 * @param workout The <code>Workout</code> object to update
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void updateWorkout(final Workout workout) throws IllegalArgumentException, WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		PreparedStatement stmt = null;
		// IMPORTED_ON and INTERVAL are not part of the update and keep their stored values.
		String updateSQLCode = "UPDATE APP.Workouts SET NAME = ?, DATE = ?, DISTANCE = ?, DURATION = ?, CALORIES = ?, COMMENTS = ?, HEART_RATE = ? WHERE id = ?";

		if (workout == null) {
			log.error("The parameter 'm_workout' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workout"}));
		}
		
		try {
			stmt = dbConnection.prepareStatement(updateSQLCode);
			stmt.clearParameters();
			stmt.setString(1, workout.getName());
			// Unlike saveWorkout(), there are no assertions here, so a null date gives a
			// NullPointerException, which is neither wrapped nor logged.
			stmt.setTimestamp(2, new Timestamp(workout.getDate().toDate().getTime()));
			stmt.setInt(3, workout.getDistance());
			stmt.setInt(4, workout.getDuration());
			stmt.setShort(5, workout.getCalories());
			stmt.setString(6, workout.getComments());
			stmt.setShort(7, workout.getHeartRate());
			stmt.setLong(8, workout.getId());
			
			int rowCount = stmt.executeUpdate();
			// A row count of 0 means no workout has this id; the IllegalArgumentException is not
			// an SQLException, so it passes through, and the flag left false causes a rollback.
			if (rowCount <= 0) {
				log.error("There is no row having the ID '" + workout.getId() + "' in the table 'APP.Workouts'");
				throw new IllegalArgumentException(Engine.getI18nMessage("MissingRowException", new Object[] {"APP.Workouts", workout.getId()}));
			}
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The row '" + workout.getId() + "' from the table 'APP.Workouts' cannot be updated: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("UpdatingObjectException", new Object[] {"APP.Workouts"}), e);
		}
		finally {
			closeStatement(stmt);
			if (dbConnection != null) {
				try {
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The row '" + workout.getId() + "' from the table 'APP.Workouts' cannot be updated: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("UpdatingObjectException", new Object[] {"APP.Workouts"}), e);
				}
			}
		}
	}	

	/**
	 * Updates the comments field of the workout with id <code>workoutId</code>
	 * 
	 * @param workoutId The id of the workout
	 * @param workoutComments The new comments to set
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void updateWorkoutComments(long workoutId, String workoutComments) throws IllegalArgumentException, WorkoutDAOSysException {
		
		// Update workout in database
		this.updateWorkoutStringField(workoutId, "comments", workoutComments);
		
		// Update the object
		getWorkout(workoutId).setComments(workoutComments);
	}
	
	/**
	 * Updates a column of type String of a workout in the database
	 * 
	 * @param id The workout ID
	 * @param field The database field corresponding to the column of the workout to update
	 * @param value The new value of the column to set in the database
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	private void updateWorkoutStringField(long id, String field, String value) throws IllegalArgumentException, WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		PreparedStatement stmt = null;
		
		if (field == null) {
			log.error("The parameter 'm_field' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_field"}));
		}
		if (value == null) {
			log.error("The parameter 'm_value' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_value"}));
		}
		
		try {
			// The column name is joined into the SQL text, not bound as a parameter, so it must be
			// a valid column of APP.Workouts supplied by code inside this class.
			String updateSQLCode = "UPDATE APP.Workouts SET " + field + " = ? WHERE id = ?";
			stmt = dbConnection.prepareStatement(updateSQLCode);
			stmt.clearParameters();		
			stmt.setString(1, value);
			stmt.setLong(2, id);
			
			int rowCount = stmt.executeUpdate();
			if (rowCount <= 0) {
				log.error("There is no row having the ID '" + id + "' in the table 'APP.Workouts'");
				throw new IllegalArgumentException(Engine.getI18nMessage("MissingRowException", new Object[] {"APP.Workouts", id}));
			}
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The row '" + id + "' from the table 'APP.Workouts' cannot be updated: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("UpdatingObjectException", new Object[] {"APP.Workouts"}), e);
		}
		finally {
			closeStatement(stmt);
			if (dbConnection != null) {
				try {
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The row '" + id + "' from the table 'APP.Workouts' cannot be updated: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("UpdatingObjectException", new Object[] {"APP.Workouts"}), e);
				}
			}
		}
	}
	
	/**
	 * Deletes a workout from the database, removing also the related snapshots and measurements
	 * 
	 * @param workoutId The ID of the workout to delete
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void deleteWorkout(long workoutId) throws IllegalArgumentException, WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		Statement stmt = null;
		// The workout id is a long, so building the SQL text directly can only insert digits and
		// an optional minus sign.
		String deleteSnapshotsSQLCode = "DELETE FROM APP.Snapshots WHERE WORKOUT_ID=" + workoutId;
		String deleteMeasurementsSQLCode = "DELETE FROM APP.Measurements WHERE WORKOUT_ID=" + workoutId;
		String deleteWorkoutSQLCode = "DELETE FROM APP.Workouts WHERE ID=" + workoutId;

		try {
			
			stmt = dbConnection.createStatement();
			// Child rows are deleted before the workout row, so a foreign key from snapshots or
			// measurements to workouts does not block the last delete.
			int rowCount = stmt.executeUpdate(deleteSnapshotsSQLCode);
			rowCount = stmt.executeUpdate(deleteMeasurementsSQLCode);
			rowCount = stmt.executeUpdate(deleteWorkoutSQLCode);
			// Only the count from the workout delete is checked; when no workout has this id, the
			// child deletes are rolled back as well because the flag stays false.
			if (rowCount <= 0) {
				log.error("There is no workout having the ID '" + workoutId + "'");
				throw new IllegalArgumentException(Engine.getI18nMessage("MissingWorkoutException", new Object[] {workoutId}));
			}
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The workout cannot be deleted: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("DeletingObjectException", new Object[] {"workout"}), e);
		}
		finally {
			closeStatement(stmt);
			if (dbConnection != null) {
				try {
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The workout cannot be deleted: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("DeletingObjectException", new Object[] {"workout"}), e);
				}
			}
		}
	}
	
	/**
	 * Saves a <code>Snapshot</code> object in the database, adding a new row in the table APP.Snapshots
	 * 
	 * @param snapshot The <code>Snapshot</code> object to save
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void saveSnapshot(final Snapshot snapshot) throws IllegalArgumentException, WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		PreparedStatement stmtSaveSnapshot = null;
		String saveSnapshotSQLCode = "INSERT INTO APP.Snapshots (WORKOUT_ID, TYPE, EVENT, DISTANCE, DURATION, PACE, HEART_RATE) VALUES (?, ?, ?, ?, ?, ?, ?)";
		
		if (snapshot == null) {
			log.error("The parameter 'm_snapshot' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_snapshot"}));
		}
		assert (snapshot.getWorkout() != null);
		assert (snapshot.getType() != null);
		assert (snapshot.getEvent() != null);

		try {			
			stmtSaveSnapshot = dbConnection.prepareStatement(saveSnapshotSQLCode, Statement.RETURN_GENERATED_KEYS);
			stmtSaveSnapshot.clearParameters();
			// The workout must already be saved so its generated id is set; the snapshot row
			// refers to it by WORKOUT_ID.
			stmtSaveSnapshot.setLong(1, snapshot.getWorkout().getId());
			// Enum names are stored as text and turned back with valueOf() in getSnapshots(), so
			// renaming an enum constant makes older rows unreadable.
			stmtSaveSnapshot.setString(2, snapshot.getType().name());
			stmtSaveSnapshot.setString(3, snapshot.getEvent().name());
			stmtSaveSnapshot.setInt(4, snapshot.getDistance());
			stmtSaveSnapshot.setInt(5, snapshot.getDuration());
			stmtSaveSnapshot.setInt(6, snapshot.getPace());
			stmtSaveSnapshot.setShort(7, snapshot.getHeartRate());

			int rowCount = stmtSaveSnapshot.executeUpdate();
			ResultSet keys = stmtSaveSnapshot.getGeneratedKeys();

			if (rowCount == 0 || !keys.next()) {
				log.error("Saving snapshot failed");
				throw new AssertionError("This should never happen - method 'saveSnapshot()' from class 'WorkoutDAO'");
			}
			snapshot.setId(keys.getLong(1));
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The snapshot cannot be saved: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"snapshot"}), e);
		}
		finally {
			closeStatement(stmtSaveSnapshot);
			if (dbConnection != null) {
				try {
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The snapshot cannot be saved: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"snapshot"}), e);
				}
			}			
		}
	}	
	
	/**
	 * Saves a <code>Measurement</code> object in the database, adding a new row in the table APP.Measurement
	 * 
	 * @param measurement The <code>Measurement</code> object to save
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void saveMeasurement(final Measurement measurement) throws IllegalArgumentException, WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		PreparedStatement stmtSaveMeasurement = null;
		String saveMeasurementSQLCode = "INSERT INTO APP.Measurements (WORKOUT_ID, DISTANCE, DURATION, HEART_RATE) VALUES (?, ?, ?, ?)";
		
		if (measurement == null) {
			log.error("The parameter 'm_measurement' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_measurement"}));
		}
		assert (measurement.getWorkout() != null);

		try {			
			stmtSaveMeasurement = dbConnection.prepareStatement(saveMeasurementSQLCode, Statement.RETURN_GENERATED_KEYS);
			stmtSaveMeasurement.clearParameters();
			// As with snapshots, the parent workout must have been saved first so it has an id.
			stmtSaveMeasurement.setLong(1, measurement.getWorkout().getId());
			stmtSaveMeasurement.setInt(2, measurement.getDistance());
			stmtSaveMeasurement.setInt(3, measurement.getDuration());
			stmtSaveMeasurement.setShort(4, measurement.getHeartRate());

			int rowCount = stmtSaveMeasurement.executeUpdate();
			ResultSet keys = stmtSaveMeasurement.getGeneratedKeys();

			if (rowCount == 0 || !keys.next()) {
				log.error("Saving measurement failed");
				throw new AssertionError("This should never happen - method 'saveMeasurement()' from class 'WorkoutDAO'");
			}
			measurement.setId(keys.getLong(1));
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The measurement cannot be saved: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"measurement"}), e);
		}
		finally {
			closeStatement(stmtSaveMeasurement);
			if (dbConnection != null) {
				try {
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The measurement cannot be saved: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException(Engine.getI18nMessage("SavingObjectException", new Object[] {"measurement"}), e);
				}
			}			
		}
	}		
	
	/**
	 * Gets all the workouts saved in the database
	 * 
	 * @return The list of workouts
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public List<Workout> getWorkouts() throws WorkoutDAOSysException {
		
		Statement stmt = null;
		ResultSet rs = null;

		List<Workout> workouts = new ArrayList<Workout>();
		
		try {
			stmt = dbConnection.createStatement();
			rs = stmt.executeQuery("SELECT id, imported_on, name, date, distance, duration, calories, comments, interval, heart_rate FROM APP.workouts");
			while (rs.next()) {
				// Extract the database values
				long id = rs.getLong("id");
				// getTimestamp() returns null for a SQL NULL, which would fail here with a
				// NullPointerException before the assertion below is reached.
				DateTime importedOn = new DateTime(rs.getTimestamp("imported_on").getTime());
				String name = rs.getString("name");
				DateTime date = new DateTime(rs.getTimestamp("date").getTime());				
				int distance = rs.getInt("distance");
				int duration = rs.getInt("duration");
				short calories = rs.getShort("calories");
				String comments = rs.getString("comments");
				short interval = rs.getShort("interval");
				short heartRate = rs.getShort("heart_rate");
				// Check the non-primitive values are not null
				assert (importedOn != null);
				assert (name != null);
				assert (date != null);
				assert (comments != null);
				try {
					Workout workout = new Workout(id, importedOn, name, date, distance, duration, calories, heartRate, comments, interval);
					workouts.add(workout);
				}
				catch (IllegalArgumentException e) {
					log.error("The Workout to create is not valid", e);
					throw new AssertionError("This should never happen - method getWorkouts() from class 'WorkoutDAO'");
				}
			}
		}
		catch (SQLException e) {
			log.error("Database error: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SqlExecutionException"), e);
		}
		finally {
			// The result set is closed before its statement.
			closeResultSet(rs);
			closeStatement(stmt);
		}		
		
		return workouts;
	}
	
	/**
	 * Gets all the workouts saved in the database for the given <code>period</code>
	 * 
	 * @param period The period containing the workouts to get
	 * @return The list of workouts
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public List<Workout> getWorkouts(Period period) throws IllegalArgumentException, WorkoutDAOSysException {
		
		PreparedStatement stmtGetWorkouts = null;
		ResultSet rs = null;

		List<Workout> workouts = new ArrayList<Workout>();
		// DATE(date) drops the time part so both bounds are inclusive whole days; a workout at any
		// time on the end day is included.
		String getWorkoutsSQLCode = "SELECT id, imported_on, name, date, distance, duration, calories, comments, interval, heart_rate FROM APP.workouts " +
									"WHERE DATE(date) >= ? AND DATE(date) <= ?";
		
		if (period == null) {
			log.error("The parameter 'm_period' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_period"}));
		}
		
		try {
			stmtGetWorkouts = dbConnection.prepareStatement(getWorkoutsSQLCode);
			stmtGetWorkouts.clearParameters();
			// The bounds are converted through epoch milliseconds, so the day compared depends on
			// the default zone of the JVM.
			stmtGetWorkouts.setDate(1, new java.sql.Date(period.getFrom().toDate().getTime()));
			stmtGetWorkouts.setDate(2, new java.sql.Date(period.getTo().toDate().getTime()));
			rs = stmtGetWorkouts.executeQuery();
			while (rs.next()) {
				// Extract the database values
				long id = rs.getLong("id");
				DateTime importedOn = new DateTime(rs.getTimestamp("imported_on").getTime());
				String name = rs.getString("name");
				DateTime date = new DateTime(rs.getTimestamp("date").getTime());				
				int distance = rs.getInt("distance");
				int duration = rs.getInt("duration");
				short calories = rs.getShort("calories");
				String comments = rs.getString("comments");
				short interval = rs.getShort("interval");
				short heartRate = rs.getShort("heart_rate");
				// Check the non-primitive values are not null
				assert (importedOn != null);
				assert (name != null);
				assert (date != null);
				assert (comments != null);
				try {
					Workout workout = new Workout(id, importedOn, name, date, distance, duration, calories, heartRate, comments, interval);
					workouts.add(workout);
				}
				catch (IllegalArgumentException e) {
					log.error("The Workout to create is not valid", e);
					throw new AssertionError("This should never happen - method getWorkouts(Period) from class 'WorkoutDAO'");
				}
			}
		}
		catch (SQLException e) {
			log.error("Database error: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SqlExecutionException"), e);
		}
		finally {
			closeResultSet(rs);
			closeStatement(stmtGetWorkouts);
		}		
		
		return workouts;
	}	
	
	/**
	 * Gets a certain workout saved in the database
	 * 
	 * @param workoutId The ID of the workout to get
	 * @return The workout with the given ID
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public Workout getWorkout(long workoutId) throws IllegalArgumentException, WorkoutDAOSysException {
		
		Statement stmt = null;
		ResultSet rs = null;

		Workout workout;
		
		try {
			stmt = dbConnection.createStatement();
			// Only the first row is read; the id is expected to be unique.
			rs = stmt.executeQuery("SELECT id, imported_on, name, date, distance, duration, calories, comments, interval, heart_rate FROM APP.workouts WHERE id=" + workoutId);
			if (rs.next()) {
				// Extract the database values
				long id = rs.getLong("id");
				DateTime importedOn = new DateTime(rs.getTimestamp("imported_on").getTime());
				String name = rs.getString("name");
				DateTime date = new DateTime(rs.getTimestamp("date").getTime());				
				int distance = rs.getInt("distance");
				int duration = rs.getInt("duration");
				short calories = rs.getShort("calories");
				String comments = rs.getString("comments");
				short interval = rs.getShort("interval");
				short heartRate = rs.getShort("heart_rate");
				// Check the non-primitive values are not null
				assert (importedOn != null);
				assert (name != null);
				assert (date != null);
				assert (comments != null);
				try {
					workout = new Workout(id, importedOn, name, date, distance, duration, calories, heartRate, comments, interval);
				}
				catch (IllegalArgumentException e) {
					log.error("The Workout to create is not valid", e);
					throw new AssertionError("This should never happen - method getWorkout(long) from class 'WorkoutDAO'");
				}
			}
			else {
				log.error("There is no workout having the ID '" + workoutId + "'");
				throw new IllegalArgumentException(Engine.getI18nMessage("MissingWorkoutException", new Object[] {workoutId}));				
			}
		}
		catch (SQLException e) {
			log.error("Database error: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SqlExecutionException"), e);
		}
		finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}		
		
		return workout;
	}	
	
	/**
	 * Gets all the snapshots of a workout
	 * <p>
	 * Note that the snapshots order is not guaranteed.
	 * </p>
	 * 
	 * @param workoutId The ID of the workout containing the snapshots
	 * @return The list of snapshots of the workout
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public List<Snapshot> getSnapshots(long workoutId) throws IllegalArgumentException, WorkoutDAOSysException {
		
		Statement stmt = null;
		ResultSet rs = null;

		List<Snapshot> snapshots = new ArrayList<Snapshot>();
		// The parent is loaded first, so an unknown id raises an IllegalArgumentException instead
		// of returning an empty list; all snapshots share this one Workout instance.
		Workout workout = getWorkout(workoutId);
		
		try {
			stmt = dbConnection.createStatement();
			rs = stmt.executeQuery("SELECT id, type, event, distance, duration, pace, heart_rate FROM APP.Snapshots WHERE workout_id=" + workoutId);
			while (rs.next()) {
				// Extract the database values
				long id = rs.getLong("id");
				String typeStr = rs.getString("type");
				assert (typeStr != null);				
				// valueOf() throws IllegalArgumentException for a stored name with no matching
				// constant; it is not caught here and leaves the method unwrapped.
				SnapshotType type = SnapshotType.valueOf(typeStr);
				String eventStr = rs.getString("event");
				assert (eventStr != null);				
				SnapshotEvent event = SnapshotEvent.valueOf(eventStr);
				int distance = rs.getInt("distance");
				int duration = rs.getInt("duration");
				int pace = rs.getInt("pace");
				short heartRate = rs.getShort("heart_rate");
				// Check the non-primitive values are not null
				assert (type != null);
				assert (event != null);
				try {
					Snapshot snapshot = new Snapshot(id, workout, type, event, distance, duration, pace, heartRate);
					snapshots.add(snapshot);
				}
				catch (IllegalArgumentException e) {
					log.error("The snapshot to create is not valid", e);
					throw new AssertionError("This should never happen - method getSnapshots(long) from class 'WorkoutDAO'");
				}
			}
		}
		catch (SQLException e) {
			log.error("Database error: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SqlExecutionException"), e);
		}
		finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}		
		
		return snapshots;
	}
	
	/**
	 * Gets all the snapshots of a workout for the given snapshot type
	 * <p>
	 * Note that the snapshots order is not guaranteed.
	 * </p>
	 * 
	 * @param workoutId The ID of the workout containing the snapshots
	 * @param snapshotType The type of snapshot to get
	 * @return The list of snapshots of the workout
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public List<Snapshot> getSnapshots(long workoutId, SnapshotType snapshotType) throws IllegalArgumentException, WorkoutDAOSysException {
		
		PreparedStatement stmtGetSnapshots = null;
		ResultSet rs = null;

		List<Snapshot> snapshots = new ArrayList<Snapshot>();
		String getSnapshotsSQLCode = "SELECT id, type, event, distance, duration, pace, heart_rate FROM APP.Snapshots WHERE workout_id=? AND type=?";
		Workout workout = getWorkout(workoutId);
		
		try {
			stmtGetSnapshots = dbConnection.prepareStatement(getSnapshotsSQLCode);
			stmtGetSnapshots.clearParameters();
			stmtGetSnapshots.setLong(1, workoutId);
			// A null snapshotType gives a NullPointerException here, after the workout has already
			// been loaded.
			stmtGetSnapshots.setString(2, snapshotType.name());
			rs = stmtGetSnapshots.executeQuery();
			while (rs.next()) {
				// Extract the database values
				long id = rs.getLong("id");
				String typeStr = rs.getString("type");
				assert (typeStr != null);				
				SnapshotType type = SnapshotType.valueOf(typeStr);
				String eventStr = rs.getString("event");
				assert (eventStr != null);				
				SnapshotEvent event = SnapshotEvent.valueOf(eventStr);
				int distance = rs.getInt("distance");
				int duration = rs.getInt("duration");
				int pace = rs.getInt("pace");
				short heartRate = rs.getShort("heart_rate");
				// Check the non-primitive values are not null
				assert (type != null);
				assert (event != null);
				try {
					Snapshot snapshot = new Snapshot(id, workout, type, event, distance, duration, pace, heartRate);
					snapshots.add(snapshot);
				}
				catch (IllegalArgumentException e) {
					log.error("The snapshot to create is not valid", e);
					throw new AssertionError("This should never happen - method getSnapshots(long) from class 'WorkoutDAO'");
				}
			}
		}
		catch (SQLException e) {
			log.error("Database error: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SqlExecutionException"), e);
		}
		finally {
			closeResultSet(rs);
			closeStatement(stmtGetSnapshots);
		}		
		
		return snapshots;
	}
	
	/**
	 * Gets all the measurements of a workout
	 * <p>
	 * Note that the measurement order is not guaranteed.
	 * </p>
	 * 
	 * @param workoutId The ID of the workout containing the measurements
	 * @return The list of measurements of the workout
	 * @throws IllegalArgumentException Thrown when an argument passed to the method is not valid
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public List<Measurement> getMeasurements(long workoutId) throws IllegalArgumentException, WorkoutDAOSysException {
		
		Statement stmt = null;
		ResultSet rs = null;

		List<Measurement> measurements = new ArrayList<Measurement>();
		// The workout is loaded first, so an unknown id raises an IllegalArgumentException; the
		// resulting Measurement objects all share the same Workout instance.
		Workout workout = getWorkout(workoutId);
		
		try {
			stmt = dbConnection.createStatement();
			rs = stmt.executeQuery("SELECT id, distance, duration, heart_rate FROM APP.Measurements WHERE workout_id=" + workoutId);
			while (rs.next()) {
				// Extract the database values
				long id = rs.getLong("id");
				int distance = rs.getInt("distance");
				int duration = rs.getInt("duration");
				short heartRate = rs.getShort("heart_rate");
				try {
					Measurement measurement = new Measurement(id, workout, distance, duration, heartRate);
					measurements.add(measurement);
				}
				catch (IllegalArgumentException e) {
					log.error("The measurement to create is not valid", e);
					throw new AssertionError("This should never happen - method getMeasurements(long) from class 'WorkoutDAO'");
				}
			}
		}
		catch (SQLException e) {
			log.error("Database error: " + getExceptionMessage(e), e);
			throw new WorkoutDAOSysException(Engine.getI18nMessage("SqlExecutionException"), e);
		}
		finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}		
		
		return measurements;
	}	
	
	/**
	 * Empty the database, deleting all the measurements, snapshots and workouts
	 * 
	 * @throws WorkoutDAOSysException Thrown when an error occurs using the DAO system, such as the DAO cannot be loaded, a
	 *           bootstrap error occurs or a system configuration error occurs
	 */
	public void emptyDatabase() throws WorkoutDAOSysException {
		
		boolean dbStatementSuccess = false;
		Statement stmt = null;

		try {			
			stmt = dbConnection.createStatement();
			// Delete all records for measurement table
			stmt.executeUpdate("DELETE FROM APP.Measurements");
			// Delete all records for snapshot table
			stmt.executeUpdate("DELETE FROM APP.Snapshots");
			// Delete all records for workout table
			stmt.executeUpdate("DELETE FROM APP.Workouts");
			dbStatementSuccess = true;
		}
		catch (SQLException e) {
			dbStatementSuccess = false;
			log.error("The database cannot be emptied: " + getExceptionMessage(e), e);
			// This exception has no message and no cause; the details are only in the log.
			throw new WorkoutDAOSysException();
		}
		finally {
			closeStatement(stmt);
			if (dbConnection != null) {
				try {
					if (dbStatementSuccess) {
						dbConnection.commit();
					}
					else {
						dbConnection.rollback();
					}
				}
				catch (SQLException e) {
					log.error("The database cannot be emptied: " + getExceptionMessage(e), e);
					throw new WorkoutDAOSysException();
				}
			}			
		}
	}
}
