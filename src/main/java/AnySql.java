/*
 * Runs SQL against either MariaDB or a SQLite file through plain JDBC, returning results as
 * strings, string arrays or bytes. Which engine is used is decided once per process by dbType()
 * and kept in static fields shared by every instance. Each query method opens a connection itself
 * when none is held and closes it again afterwards, so a caller wanting several statements on one
 * connection calls open() first and close() at the end. Failures are printed or swallowed and
 * reported only through return values such as -1, null or an empty result.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 *	SQL Access Class / Wrapper for both SQLite and MariaDB
 */


public class AnySql {
	
	

		
		/**
		 * Values stored in DbType; 0 there means the engine has not been decided yet.
		 */
		static final int ANYSQL_IS_LITE = 1;
		static final int ANYSQL_IS_MARIADB = 2;
		
		/**
		 * Filled from db_path.ini by dbType(); used only when DbType is ANYSQL_IS_LITE.
		 */
		static String SqliteDbPath = "";
		static int DbType = 0;
		String hostname;
		/**
		 * Null when no connection is held; the query methods test this to decide whether they own
		 * the connection they use.
		 */
		Connection conn;
		
		public AnySql(String host) {
			hostname = host;
			conn = null;
			// The first instance triggers the engine choice; later instances reuse the static
			// result.
			if (DbType == 0)
				dbType();
		}
		
		public int open() {
			// Returns 0 on success and -1 on failure; a failed attempt leaves conn at its previous
			// value.
			int r = -1;
			if (DbType == ANYSQL_IS_MARIADB) {
			try {
				String myUrl;
				if (hostname == "")
					myUrl = "jdbc:mariadb://localhost:3306/vitrek";
				else
					myUrl = "jdbc:mariadb://" + hostname + ":3306/vitrek";
					
				// The five-second login timeout is held globally by DriverManager, so it also
				// applies to connections made later in this JVM.
				DriverManager.setLoginTimeout(5);
				conn = DriverManager.getConnection(myUrl, "ultra", "DB_PASSWORD");
				r = 0;
			} catch (Exception e) {
				System.err.println("Cannot open DB!");
			    System.err.println(e.getMessage());
			    r = -1;
			}
			} else { //sqlite
				try {
			        String url = "jdbc:sqlite:" + SqliteDbPath;
			        conn = DriverManager.getConnection(url);
			        r = 0;
			 } catch (SQLException e) {
			        // SQLite failures print to standard output rather than standard error, and r
			        // stays -1.
			        System.out.println(e.getMessage());
			    }
			}
		    
			return(r);
		}
		
		public void close() {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					System.out.println(e.getMessage());
				}
				// Cleared so the next query method sees no connection and opens a fresh one.
				conn = null;
			}
		}
		
		/**
		 * A statement whose ? marks take the values of params, in order.
		 */
		private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
			PreparedStatement st = connection().prepareStatement(sql);
			// JDBC parameter indexes start at 1, so params[0] binds the first ? mark.
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			return st;
		}

		/**
		 * The open connection; a SQLException when open() could not make one.
		 */
		private Connection connection() throws SQLException {
			// Turning a missing connection into a SQLException lets each caller's catch block
			// treat a failed open() like any other database error.
			if (conn == null)
				throw new SQLException("No database connection");
			return conn;
		}

		/**
		 * Runs query as given with nothing bound and returns the first column of every row as
		 * strings; an empty array means no rows or a failure.
		 */
		public String[] queryColumn(String query) {
			boolean need_close = false;
			//create the ArrayList
			ArrayList<String> qdata = new ArrayList<String>();
			if (conn == null) {
				need_close = true;
				open();
			}
				//create the java sql statement and run the query against the DB
				try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(query)) {
					
			        //iterate through the java resultset
					boolean rsr = rs.next();
					if (rsr) { //means something is returned
			        while (rsr)
			        {
			        	String s = rs.getObject(1, String.class);
			        	qdata.add(s);
			        	rsr = rs.next();
			        }
					}
				}catch (SQLException e) {
					System.err.println(e.getMessage());
				}
			// Only a connection opened by this call is closed; one the caller opened stays open.
			if (need_close)
				close();
			return qdata.toArray(new String[qdata.size()]);
		}
		
		/**
		 * Appends " limit 1", so query must end where a LIMIT clause can follow, with no limit or
		 * semicolon of its own. Returns the first row's columns as strings, SQL NULL as null, or
		 * null when nothing matched or an error occurred.
		 */
		public String[] queryRow(String query, Object... params) {
			boolean need_close = false;
			String results[] = null;
			if (conn == null) {
				need_close = true;
				open();
			}
				//create the java sql statement and run the query against the DB
				try (PreparedStatement st = prepare(query + " limit 1", params); ResultSet rs = st.executeQuery()) {
			        //iterate through the java resultset
					boolean rsr = rs.next();
					if (rsr) { //means something is returned
						ResultSetMetaData md = rs.getMetaData();
						results = new String[md.getColumnCount()];
						for (int i = 0; i < md.getColumnCount();i++) {
							results[i] = rs.getObject(i+1, String.class);
						}
					}
				}catch (SQLException e) {
					System.err.println(e.getMessage());
				}
			if (need_close)
				close();
			return(results);
		}
		
		/**
		 * Returns every row as a String array of its column values; an empty list means either no
		 * rows or an error, which the caller can't tell apart.
		 */
		public ArrayList<String[]> queryRows(String query, Object... params) {
			boolean need_close = false;
			ArrayList<String[]> qdata = new ArrayList<String[]>();
			
			if (conn == null) {
				need_close = true;
				open();
			}
				//create the java sql statement and run the query against the DB
				try (PreparedStatement st = prepare(query, params); ResultSet rs = st.executeQuery()) {
					
			        //iterate through the java resultset
					boolean rsr = rs.next();
					if (rsr) { //means something is returned
						ResultSetMetaData md = rs.getMetaData();
						// do-while because the rs.next() above already moved onto the first row.
						do {
							String results[];
							results = new String[md.getColumnCount()];
							for (int i = 0; i < md.getColumnCount();i++) {
							results[i] = rs.getObject(i+1, String.class);
							}
							qdata.add(results);
						} while(rs.next());
					}
				}catch (SQLException e) {
					System.err.println(e.getMessage());
				}
			if (need_close)
				close();
			return(qdata);
		}
		
		/**
		 * Returns 0 only when exactly one row was affected; an UPDATE touching zero or two rows
		 * returns -1 just like a failure, and exceptions here are not printed.
		 */
		public int execute(String command, Object... params) {
			boolean need_close = false;
			int r = -1;
			if (conn == null) {
				need_close = true;
				open();
			}
				//create the java sql statement
				try (PreparedStatement st = prepare(command, params)) {
						//run the query against the DB
					int sr = st.executeUpdate();
			     
			        if (sr == 1) { //means ok
			        	r = 0;
			        } else {
			        	r = -1;
			        }
				 } catch (SQLException e) {
					 r = -1;
				 }
			if (need_close)
				close();
			return(r);
		}

	
		/**
		 * Insert and get LAST_INSERT_ID
		 * @param command
		 * @return int id
		 */
		public int insertWithId(String command, Object... params) {
			boolean need_close = false;
			int id = -1;
			if (conn == null) {
				need_close = true;
				open();
			}
				//create the java sql statement
				try (PreparedStatement st = prepare(command, params)) {
						//run the query against the DB
					int sr = st.executeUpdate();
										
					// The id is read on the same connection right after the insert, since both
					// engines report the last id per connection; queryRow sees conn already set
					// and neither opens nor closes it. An insert that got row id 42 returns 42,
					// one affecting no row returns -1.
					if (sr == 1) { //means ok
						String[] liid;
						if (DbType == ANYSQL_IS_MARIADB)
							liid = queryRow("select LAST_INSERT_ID()");
						else
							liid = queryRow("select last_insert_rowid()");
						if (liid != null) {
							id = Integer.valueOf(liid[0]);
						} else {
							id = -1;
						}
					} else {
							id = -1;
			        	}
				 } catch (SQLException e) {
					 e.printStackTrace();
					 id = -1;
				 }
			if (need_close)
				close();
			return(id);
		}		
		
		
		/**
		 * Same " limit 1" rule as queryRow; returns the first column of the first row as raw
		 * bytes, or null when nothing matched or the query failed.
		 */
		public byte[] queryImage(String query, Object... params) {
			boolean need_close = false;
			byte[] idata = null;
			
			if (conn == null) {
				need_close = true;
				open();
			}

				//create the java sql statement and run the query against the DB
				try (PreparedStatement st = prepare(query + " limit 1", params); ResultSet rs = st.executeQuery()) {

			        //iterate through the java resultset
					boolean rsr = rs.next();
					if (rsr) { //means something is returned
						idata = rs.getBytes(1);
					}
				}catch (SQLException e) {
					System.err.println(e.getMessage());
				}
			if (need_close)
				close();
			return(idata);
		}
		

		/**
		 * Only image_data is bound; table, column and cond are joined into the statement text as
		 * given, so cond must be a complete WHERE condition. Returns 0 when exactly one row
		 * changed, else -1.
		 */
		public int updateImage(String table, String column, String cond, byte[] image_data) {
			boolean need_close = false;
			int r = -1;
			if (conn == null) {
				need_close = true;
				open();
			}
				String cmd = "UPDATE " + table + " SET " + column + "=? WHERE " + cond;
				try (PreparedStatement st = connection().prepareStatement(cmd)) {
					st.setBytes(1, image_data);
					int sr = st.executeUpdate();				
			        if (sr == 1) { //means ok
			        	r = 0;
			        } else {
			        	r = -1;
			        }
				 } catch (SQLException e) {
					 e.printStackTrace();
					 r = -1;
				 }
			if (need_close)
				close();
			return(r);
		}

		
		/**
		 * Picks MariaDB unless db_path.ini exists in the working directory, in which case its
		 * whole content with line breaks removed becomes the SQLite path. An unreadable ini leaves
		 * MariaDB chosen, and once DbType is set it is never recomputed.
		 */
		static int dbType() { //Return 2 = mariadb, 1 = sqlite
			String db_ini = "db_path.ini";
			
			if (DbType == 0) {
				DbType = ANYSQL_IS_MARIADB;
				File file = new File(db_ini);
				if (file.exists()) {
					String path = "";
					try {
						path = new String(Files.readAllBytes(Paths.get(db_ini)));
						path = path.replaceAll("\\R", "");
						SqliteDbPath = path;
						DbType = ANYSQL_IS_LITE;
					} catch(IOException e) {
						
					}
				}
			}
			return(DbType);
		}
		

		/**
		 * Checks a MariaDB host regardless of DbType or any instance: returns the row count of
		 * access_levels, 0 if the count query yields no row, or -1 when connecting or querying
		 * fails.
		 */
		public static int probe(String host) {
			int r = -1;
			try {
				String myUrl;
				if (host == "")
					myUrl = "jdbc:mariadb://localhost:3306/vitrek";
				else
					myUrl = "jdbc:mariadb://" + host + ":3306/vitrek";
					
				DriverManager.setLoginTimeout(5);
				Connection conn = DriverManager.getConnection(myUrl, "ultra", "DB_PASSWORD");
				
				String query = "SELECT count(*) FROM access_levels";

				// Listing conn among the resources closes it together with the statement and
				// result set, even when the query throws.
				try (conn; Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
					r = 0;
					if (rs.next())
					{
						r = rs.getInt("count(*)");
					}
				}
			} catch (Exception e) {
				System.err.println("Probe failed!");
			    System.err.println(e.getMessage());
			    r = -1;
			}
			return(r);
		}
	}
