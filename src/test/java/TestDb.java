/*
 * Builds a fresh SQLite database in a temporary file from db/sqlite.sql and points AnySql at it.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A fresh SQLite database made from db/sqlite.sql, which AnySql then uses.
 */
class TestDb {
	static void fresh() throws Exception {
		File f = File.createTempFile("test", ".db");
		f.deleteOnExit();
		String schema = new String(Files.readAllBytes(Paths.get("db/sqlite.sql")));
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f); Statement st = c.createStatement()) {
			// Whole-line -- comments are dropped first, then statements are split where a
			// semicolon ends a line, and blank pieces are skipped.
			for (String s : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\n"))
				if (!s.isBlank())
					st.execute(s);
		}
		AnySql.DbType = AnySql.ANYSQL_IS_LITE;
		AnySql.SqliteDbPath = f.getPath();
	}
}
