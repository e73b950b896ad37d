/*
 * Part of the board server stand-in (stubs/board-server), a small working replacement of the app's
 * SOAP web service for tests and tries; not the real server.
 *
 * The stand-in's data (an in-memory H2 database made from board-server.sql) and the stored
 * procedures the app calls through SQLLoadData, each a parameterised statement or two. Answers are
 * written as a .NET DataSet: <NewDataSet><Table><Column>value</Column>...</Table>...</NewDataSet>.
 */
package boardserver;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.h2.tools.RunScript;

final class BoardDatabase {

	/** A procedure's failure, answered to the app as a SOAP Fault with this message. */
	static final class ProcedureException extends Exception {
		private static final long serialVersionUID = 1L;

		ProcedureException(String message) {
			super(message);
		}
	}

	private interface Body {
		List<Map<String, Object>> run(Map<String, Object> p) throws SQLException, ProcedureException;
	}

	private static final class Procedure {
		final List<String> params;
		final Body body;

		Procedure(List<String> params, Body body) {
			this.params = params;
			this.body = body;
		}
	}

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final Connection conn;
	private final Map<String, Procedure> procedures = new TreeMap<String, Procedure>(String.CASE_INSENSITIVE_ORDER);

	BoardDatabase(String jdbcUrl, Reader seed) throws SQLException {
		conn = DriverManager.getConnection(jdbcUrl);
		RunScript.execute(conn, seed);
		defineProcedures();
	}

	synchronized void runScript(Reader script) throws SQLException {
		conn.setAutoCommit(true);
		RunScript.execute(conn, script);
	}

	synchronized void close() {
		try (Statement st = conn.createStatement()) {
			st.execute("SHUTDOWN");
		} catch (SQLException e) {
			// already closed
		}
		try {
			conn.close();
		} catch (SQLException e) {
			// already closed
		}
	}

	/**
	 * Runs one procedure call in a transaction of its own.
	 * @return the answer as .NET DataSet XML
	 */
	synchronized String call(ExecCall call) throws ProcedureException, SQLException {
		Procedure procedure = procedures.get(call.procedure);
		if (procedure == null)
			throw new ProcedureException("Could not find stored procedure '" + call.procedure + "'.");
		Map<String, Object> p = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		for (String name : procedure.params)
			p.put(name, null);
		for (Map.Entry<String, Object> e : call.params.entrySet()) {
			if (!p.containsKey(e.getKey()))
				throw new ProcedureException("@" + e.getKey() + " is not a parameter for procedure " + call.procedure + ".");
			p.put(e.getKey(), e.getValue());
		}
		conn.setAutoCommit(false);
		try {
			List<Map<String, Object>> rows = procedure.body.run(p);
			conn.commit();
			return dataSet(rows);
		} catch (SQLException | ProcedureException | RuntimeException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
	}

	/** The Base64 of the stored picture of that file name, or null when there is none. */
	synchronized String picture(String fileName) throws SQLException {
		List<Map<String, Object>> rows = query("SELECT PictureData FROM Picture WHERE FileName = ?", fileName);
		return rows.isEmpty() ? null : ((String) rows.get(0).get("PictureData")).replaceAll("\\s", "");
	}

	synchronized void setAndroidDownloadUrl(String url) throws SQLException {
		update("UPDATE InterfaceVersion SET HttpURL = ? WHERE InterfaceSys = 10", url);
	}

	private void proc(String name, String params, Body body) {
		List<String> list = params.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(params.split(",\\s*"));
		procedures.put(name, new Procedure(list, body));
	}

	private void defineProcedures() {
		proc("loginCheck", "UserName, Password, InterfaceSys", p -> {
			List<Map<String, Object>> user = query("SELECT c.FirstName, c.LastName, o.LicenseKey, v.VersionNumber AS VersionString,"
					+ " c.EmailAddress, u.Intranet, u.ContactSys, u.UserSys, u.OrganizationSys, o.PrimaryOrganizationSys"
					+ " FROM AppUser u JOIN Contact c ON c.ContactSys = u.ContactSys"
					+ " JOIN Organization o ON o.OrganizationSys = u.OrganizationSys"
					+ " LEFT JOIN InterfaceVersion v ON v.InterfaceSys = 4"
					+ " WHERE LOWER(u.UserName) = LOWER(CAST(? AS VARCHAR)) AND u.Password = CAST(? AS VARCHAR)",
					p.get("UserName"), p.get("Password"));
			if (user.isEmpty())
				throw new ProcedureException("Invalid Username/Password");
			update("UPDATE AppUser SET LastLoginDate = LOCALTIMESTAMP(0), LastInterfaceSys = ? WHERE UserSys = ?",
					p.get("InterfaceSys"), user.get(0).get("UserSys"));
			return user;
		});

		proc("eb_GetVersion", "InterfaceSys", p -> query(
				"SELECT VersionNumber, HttpURL, RequiredVersionNumber FROM InterfaceVersion WHERE InterfaceSys = ?",
				p.get("InterfaceSys")));

		proc("eb_GetOrganizationSettings", "OrganizationSys, InterfaceSys", p -> {
			List<Map<String, Object>> settings = query("SELECT UpdateVersionGroup, UpdateVersionStatus, UpdateVersionCustomColumns,"
					+ " UpdateVersionAccount, UpdateVersionMobileCarrier, UpdateVersionColumnCategories, ShowCustomerLocationWithStatus"
					+ " FROM Organization WHERE OrganizationSys = ?", p.get("OrganizationSys"));
			List<Map<String, Object>> version = query("SELECT VersionNumber FROM InterfaceVersion WHERE InterfaceSys = COALESCE(CAST(? AS INT), 4)",
					p.get("InterfaceSys"));
			if (!settings.isEmpty() && !version.isEmpty()) {
				String[] parts = ((String) version.get(0).get("VersionNumber")).split("\\.");
				String[] names = { "VersionMajor", "VersionMinor", "VersionRevision" };
				for (int i = 0; i < names.length && i < parts.length; i++) {
					try {
						settings.get(0).put(names[i], Integer.valueOf(parts[i].trim()));
					} catch (NumberFormatException e) {
						// left out, as a NULL would be
					}
				}
			}
			return settings;
		});

		proc("eb_GetUserSecurity", "UserSys", p -> query(
				"SELECT SecurityObjectSys FROM UserSecurity WHERE UserSys = ? ORDER BY SecurityObjectSys", p.get("UserSys")));

		proc("eb_GetMobileCarriers", "", p -> query(
				"SELECT MobileCarrierSys, Name, MobileCarrierEMailDomain FROM MobileCarrier ORDER BY MobileCarrierSys"));

		proc("SetSession", "UserSys, SessionDetails, ComputerName, IPAddress, SessionSys", p -> {
			if (p.get("UserSys") != null) {
				long sessionSys = insert("INSERT INTO UserSession (UserSys, SessionDetails, ComputerName, IPAddress) VALUES (?, ?, ?, ?)",
						p.get("UserSys"), p.get("SessionDetails"), p.get("ComputerName"), p.get("IPAddress"));
				return row("SessionSys", sessionSys);
			}
			if (p.get("SessionSys") == null)
				throw new ProcedureException("SetSession needs @UserSys to open a session or @SessionSys to close one.");
			update("UPDATE UserSession SET DateEnded = LOCALTIMESTAMP(0) WHERE SessionSys = ? AND DateEnded IS NULL", p.get("SessionSys"));
			return row("SessionSys", p.get("SessionSys"));
		});

		proc("eb_GetOrganizationGroups", "OrganizationSys", p -> query(
				"SELECT GroupSys, Name FROM OrgGroup WHERE OrganizationSys = ? ORDER BY Name", p.get("OrganizationSys")));

		proc("eb_SearchCustomColumns", "OrganizationSys", p -> query(
				"SELECT cc.CustomColumnSys, COALESCE(cat.ParentColumnCategorySys, cat.ColumnCategorySys) AS TopParentColumnCategorySys,"
				+ " cc.ColumnCategorySys, cc.DataTypeFormatSys, cc.ColumnName, cc.MappedColumnName"
				+ " FROM CustomColumn cc JOIN ColumnCategory cat ON cat.ColumnCategorySys = cc.ColumnCategorySys"
				+ " WHERE cc.OrganizationSys = ? ORDER BY cc.CustomColumnSys", p.get("OrganizationSys")));

		proc("eb_SearchColumnCategories", "OrganizationSys", p -> query(
				"SELECT ColumnCategorySys, SystemName, Name, ParentColumnCategorySys FROM ColumnCategory"
				+ " WHERE OrganizationSys = ? ORDER BY ColumnCategorySys", p.get("OrganizationSys")));

		proc("eb_GetDataTypeFormats", "", p -> query(
				"SELECT DataTypeFormatSys, Format FROM DataTypeFormat ORDER BY DataTypeFormatSys"));

		proc("eb_GetAccounts", "OrganizationSys", p -> query(
				"SELECT AccountSys, AccountName FROM Account WHERE OrganizationSys = ? ORDER BY AccountName", p.get("OrganizationSys")));

		proc("eb_GetAvailableStatuses", "OrganizationSys", p -> query(
				"SELECT StatusSys, Status, ColorCode, RequireComment, RequireReturnTime, DefaultReturnTime, DefaultReturnTimeDuration,"
				+ " DefaultReturnTimeCustomizable, ColumnLocked, StatusTypeSys"
				+ " FROM Status WHERE OrganizationSys = ? ORDER BY SortOrder, StatusSys", p.get("OrganizationSys")));

		proc("eb_GetContactStatus", "ContactSys", p -> query(
				"SELECT c.StatusSys, s.Status, c.Comment, c.DateReturning, c.AccountSys, c.DateUpdated"
				+ " FROM Contact c JOIN Status s ON s.StatusSys = c.StatusSys WHERE c.ContactSys = ?", p.get("ContactSys")));

		proc("eb_SetStatus", "UserSys, SessionSys, ContactSys, StatusSys, AccountSys, Comment, ReturningDate, ReturningTime, NotificationsWatch", p -> {
			// ReturningDate carries the date and the time (ReturningTime repeats the time).
			Timestamp returning = p.get("ReturningDate") == null ? null : returningDate(p.get("ReturningDate").toString());
			String comment = p.get("Comment") == null ? null : p.get("Comment").toString();
			int changed = update("UPDATE Contact SET StatusSys = ?, AccountSys = ?, Comment = ?, DateReturning = ?,"
					+ " DateUpdated = LOCALTIMESTAMP(0) WHERE ContactSys = ?",
					p.get("StatusSys"), p.get("AccountSys"), comment, returning, p.get("ContactSys"));
			if (changed == 0)
				throw new ProcedureException("There is no contact " + p.get("ContactSys") + ".");
			return row("SessionSys", p.get("SessionSys"));
		});

		proc("eb_GetUserStatuses", "UserSys, OrganizationSys, Invisible, GroupSys, OnlyFriends", p -> query(
				"SELECT ROW_NUMBER() OVER (ORDER BY c.LastName, c.FirstName, c.ContactSys) AS RowNumber,"
				+ " CASE WHEN f.ContactSys IS NULL THEN 0 ELSE 1 END AS MyFriend,"
				+ " CASE WHEN a.AccountName IS NULL OR o.ShowCustomerLocationWithStatus <> 1 THEN c.Comment"
				+ "  WHEN COALESCE(c.Comment, '') = '' THEN a.AccountName"
				+ "  ELSE a.AccountName || ': ' || c.Comment END AS Comment,"
				+ " c.Comment AS OriginalComment, c.ContactSys, u.UserSys, c.Invisible, c.ContactPictureLocation, c.StatusSys,"
				+ " c.FirstName, c.LastName, c.DateUpdated, c.DateReturning, c.Cell, c.MobileCarrierSys, c.EmailAddress"
				+ " FROM Contact c JOIN AppUser u ON u.ContactSys = c.ContactSys"
				+ " JOIN Organization o ON o.OrganizationSys = c.OrganizationSys"
				+ " LEFT JOIN Account a ON a.AccountSys = c.AccountSys"
				+ " LEFT JOIN Friend f ON f.UserSys = ? AND f.ContactSys = c.ContactSys"
				+ " WHERE c.OrganizationSys = ?"
				+ " AND (COALESCE(CAST(? AS INT), 0) <> 0 OR c.Invisible = FALSE)"
				+ " AND (CAST(? AS INT) IS NULL OR c.ContactSys IN (SELECT ContactSys FROM GroupMember WHERE GroupSys = ?))"
				+ " AND (COALESCE(CAST(? AS INT), 0) = 0 OR f.ContactSys IS NOT NULL)"
				+ " ORDER BY RowNumber",
				p.get("UserSys"), p.get("OrganizationSys"), p.get("Invisible"), p.get("GroupSys"), p.get("GroupSys"), p.get("OnlyFriends")));

		proc("eb_MyFriendsAdd", "UserSys, ContactSys", p -> {
			update("MERGE INTO Friend (UserSys, ContactSys) KEY (UserSys, ContactSys) VALUES (?, ?)", p.get("UserSys"), p.get("ContactSys"));
			return none();
		});

		proc("eb_MyFriendsRemove", "UserSys, ContactSys", p -> {
			update("DELETE FROM Friend WHERE UserSys = ? AND ContactSys = ?", p.get("UserSys"), p.get("ContactSys"));
			return none();
		});

		proc("eb_GetContactInformation", "ContactSys", p -> query(
				"SELECT c.ContactSys, c.FirstName, c.LastName, c.Title, c.WorkPhone, c.Cell, c.MobileCarrierSys, c.EmailAddress,"
				+ " c.HomePhone, c.HomeAddress, c.ShowHomeInfo, c.ContactPictureLocation, c.Invisible,"
				+ " g.Longitude, g.Latitude, g.DateRecorded AS GPSHistoryTimeStamp"
				+ " FROM Contact c LEFT JOIN GPSLocation g ON g.GPSLocationSys ="
				+ " (SELECT MAX(GPSLocationSys) FROM GPSLocation h WHERE h.ContactSys = c.ContactSys)"
				+ " WHERE c.ContactSys = ?", p.get("ContactSys")));

		// One row: the contact's custom column values, each named by its column. The values are kept
		// as the text they are shown from, so ClientTimeZoneOffset changes none of them.
		proc("eb_GetFlattenContactColumnValues", "ContactSys, OrganizationSys, ClientTimeZoneOffset", p -> {
			List<Map<String, Object>> contact = query("SELECT ContactSys, ShowHomeInfo FROM Contact WHERE ContactSys = ? AND OrganizationSys = ?",
					p.get("ContactSys"), p.get("OrganizationSys"));
			if (contact.isEmpty())
				return none();
			for (Map<String, Object> value : query("SELECT cc.ColumnName, v.ColumnValue FROM ContactColumnValue v"
					+ " JOIN CustomColumn cc ON cc.CustomColumnSys = v.CustomColumnSys"
					+ " WHERE v.ContactSys = ? AND cc.OrganizationSys = ? AND cc.MappedColumnName IS NULL"
					+ " ORDER BY cc.CustomColumnSys", p.get("ContactSys"), p.get("OrganizationSys")))
				contact.get(0).put((String) value.get("ColumnName"), value.get("ColumnValue"));
			return contact;
		});

		proc("eb_GetContactNotesUnread", "ContactSys", p -> query(
				"SELECT COUNT(*) AS NoteCount FROM Note WHERE ContactSys = ? AND DateRead IS NULL", p.get("ContactSys")));

		// Newest first, rows StartingRow (from 1) to StartingRow + MaximumRows - 1. A private note shows
		// only to its recipient and its writer.
		proc("eb_GetContactNotes", "ContactSys, StartingRow, UserSys, MaximumRows", p -> query(
				"SELECT NoteSys, NoteText, EnteredByName, DateEntered, DateRead, EnteredByContactSys, EnteredByUserSys, ContactSys FROM ("
				+ " SELECT ROW_NUMBER() OVER (ORDER BY n.DateEntered DESC, n.NoteSys DESC) AS RowNumber,"
				+ " n.NoteSys, n.NoteText, TRIM(w.FirstName || ' ' || w.LastName) AS EnteredByName, n.DateEntered, n.DateRead,"
				+ " n.EnteredByContactSys, n.EnteredByUserSys, n.ContactSys"
				+ " FROM Note n JOIN Contact w ON w.ContactSys = n.EnteredByContactSys"
				+ " WHERE n.ContactSys = ? AND (n.PrivateNote = FALSE OR n.EnteredByUserSys = ?"
				+ " OR n.ContactSys = (SELECT ContactSys FROM AppUser WHERE UserSys = ?))"
				+ ") x WHERE RowNumber >= COALESCE(CAST(? AS INT), 1)"
				+ " AND RowNumber < COALESCE(CAST(? AS INT), 1) + COALESCE(CAST(? AS INT), 2147483647)"
				+ " ORDER BY RowNumber",
				p.get("ContactSys"), p.get("UserSys"), p.get("UserSys"),
				p.get("StartingRow"), p.get("StartingRow"), p.get("MaximumRows")));

		proc("eb_AddContactNote", "NoteText, ContactSys, UserSys, EnteredByContactSys, PrivateNote", p -> {
			insert("INSERT INTO Note (ContactSys, EnteredByContactSys, EnteredByUserSys, NoteText, PrivateNote)"
					+ " VALUES (?, ?, ?, ?, COALESCE(CAST(? AS INT), 0) <> 0)",
					p.get("ContactSys"), p.get("EnteredByContactSys"), p.get("UserSys"), p.get("NoteText"), p.get("PrivateNote"));
			return none();
		});

		proc("eb_SetNoteRead", "ContactSys, NoteSys, Unread", p -> {
			update("UPDATE Note SET DateRead = CASE WHEN COALESCE(CAST(? AS INT), 0) <> 0 THEN NULL"
					+ " ELSE COALESCE(DateRead, LOCALTIMESTAMP(0)) END WHERE NoteSys = ? AND ContactSys = ?",
					p.get("Unread"), p.get("NoteSys"), p.get("ContactSys"));
			return none();
		});

		proc("eb_DeleteNote", "NoteSys, UserSys", p -> {
			update("DELETE FROM Note WHERE NoteSys = ?", p.get("NoteSys"));
			return none();
		});

		proc("eb_SendEmail", "EmailAddress, Subject, EmailBody, FromName, FromAddress, ToName, UserSys", p -> {
			insert("INSERT INTO EmailOutbox (EmailAddress, Subject, EmailBody, FromName, FromAddress, ToName, UserSys)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)",
					p.get("EmailAddress"), p.get("Subject"), p.get("EmailBody"), p.get("FromName"), p.get("FromAddress"),
					p.get("ToName"), p.get("UserSys"));
			return none();
		});

		proc("eb_GetContactZones", "ContactSys", p -> query(
				"SELECT z.ZoneSys, cz.StatusSys, cz.OutOfZoneStatusSys, z.ZoneName, cz.ContactZoneSys"
				+ " FROM ContactZone cz JOIN Zone z ON z.ZoneSys = cz.ZoneSys"
				+ " WHERE cz.ContactSys = ? AND cz.Enabled <> 0 AND z.Enabled <> 0 ORDER BY z.ZoneName, cz.ContactZoneSys",
				p.get("ContactSys")));

		proc("eb_GetPoints", "ZoneSys, ContactSys", p -> query(
				"SELECT pt.PointSys, pt.ZoneSys, pt.PointOrder, pt.Latitude, pt.Longitude"
				+ " FROM ZonePoint pt JOIN Zone z ON z.ZoneSys = pt.ZoneSys"
				+ " WHERE pt.ZoneSys = ? AND (z.ContactSys = ? OR EXISTS (SELECT 1 FROM ContactZone cz"
				+ " WHERE cz.ZoneSys = z.ZoneSys AND cz.ContactSys = ?))"
				+ " ORDER BY pt.PointOrder, pt.PointSys",
				p.get("ZoneSys"), p.get("ContactSys"), p.get("ContactSys")));

		proc("eb_InsertUpdateZones", "ZoneSys, ZoneTypeSys, ZoneName, OrganizationSys, ContactSys, CurrentValue, Enabled", p -> {
			if (isNew(p.get("ZoneSys"))) {
				long zoneSys = insert("INSERT INTO Zone (ZoneTypeSys, ZoneName, OrganizationSys, ContactSys, CurrentValue, Enabled)"
						+ " VALUES (?, ?, ?, ?, COALESCE(CAST(? AS INT), 1), COALESCE(CAST(? AS INT), 1))",
						p.get("ZoneTypeSys"), p.get("ZoneName"), p.get("OrganizationSys"), p.get("ContactSys"),
						p.get("CurrentValue"), p.get("Enabled"));
				return row("ZoneSys", zoneSys);
			}
			int changed = update("UPDATE Zone SET ZoneTypeSys = ?, ZoneName = ?, OrganizationSys = ?, ContactSys = ?,"
					+ " CurrentValue = COALESCE(CAST(? AS INT), 1), Enabled = COALESCE(CAST(? AS INT), 1) WHERE ZoneSys = ?",
					p.get("ZoneTypeSys"), p.get("ZoneName"), p.get("OrganizationSys"), p.get("ContactSys"),
					p.get("CurrentValue"), p.get("Enabled"), p.get("ZoneSys"));
			if (changed == 0)
				throw new ProcedureException("There is no zone " + p.get("ZoneSys") + ".");
			return row("ZoneSys", p.get("ZoneSys"));
		});

		proc("eb_InsertUpdateContactZones", "ContactZoneSys, ZoneSys, StatusSys, OutOfZoneStatusSys, ContactSys, CurrentValue, Enabled", p -> {
			if (isNew(p.get("ContactZoneSys"))) {
				long contactZoneSys = insert("INSERT INTO ContactZone (ZoneSys, StatusSys, OutOfZoneStatusSys, ContactSys, CurrentValue, Enabled)"
						+ " VALUES (?, ?, ?, ?, COALESCE(CAST(? AS INT), 1), COALESCE(CAST(? AS INT), 1))",
						p.get("ZoneSys"), p.get("StatusSys"), p.get("OutOfZoneStatusSys"), p.get("ContactSys"),
						p.get("CurrentValue"), p.get("Enabled"));
				return row("ContactZoneSys", contactZoneSys);
			}
			int changed = update("UPDATE ContactZone SET ZoneSys = ?, StatusSys = ?, OutOfZoneStatusSys = ?, ContactSys = ?,"
					+ " CurrentValue = COALESCE(CAST(? AS INT), 1), Enabled = COALESCE(CAST(? AS INT), 1) WHERE ContactZoneSys = ?",
					p.get("ZoneSys"), p.get("StatusSys"), p.get("OutOfZoneStatusSys"), p.get("ContactSys"),
					p.get("CurrentValue"), p.get("Enabled"), p.get("ContactZoneSys"));
			if (changed == 0)
				throw new ProcedureException("There is no contact zone " + p.get("ContactZoneSys") + ".");
			return row("ContactZoneSys", p.get("ContactZoneSys"));
		});

		// A zone's point is kept by its order: a second call for the same order moves it.
		proc("eb_InsertUpdatePoints", "ZoneSys, Longitude, Latitude, PointName, PointOrder", p -> {
			int changed = update("UPDATE ZonePoint SET Longitude = ?, Latitude = ?, PointName = ? WHERE ZoneSys = ? AND PointOrder = ?",
					p.get("Longitude"), p.get("Latitude"), p.get("PointName"), p.get("ZoneSys"), p.get("PointOrder"));
			if (changed == 0)
				insert("INSERT INTO ZonePoint (ZoneSys, PointName, PointOrder, Latitude, Longitude) VALUES (?, ?, ?, ?, ?)",
						p.get("ZoneSys"), p.get("PointName"), p.get("PointOrder"), p.get("Latitude"), p.get("Longitude"));
			return none();
		});

		proc("eb_DeletePoints", "ZoneSys", p -> {
			update("DELETE FROM ZonePoint WHERE ZoneSys = ?", p.get("ZoneSys"));
			return none();
		});

		proc("eb_DeleteContactZones", "ContactZoneSys", p -> {
			update("DELETE FROM ContactZone WHERE ContactZoneSys = ?", p.get("ContactZoneSys"));
			return none();
		});

		// A zone goes with its points and its contacts' uses of it.
		proc("eb_DeleteZones", "ZoneSys", p -> {
			update("DELETE FROM ZonePoint WHERE ZoneSys = ?", p.get("ZoneSys"));
			update("DELETE FROM ContactZone WHERE ZoneSys = ?", p.get("ZoneSys"));
			update("DELETE FROM Zone WHERE ZoneSys = ?", p.get("ZoneSys"));
			return none();
		});

		proc("eb_UpdateUserGPSLocation", "ContactSys, Longitude, Latitude, HorizontalAccuracy, VerticalAccuracy, IsSignificantLocationChange,"
				+ " SessionSys, DeviceName, InterfaceSys", p -> {
			insert("INSERT INTO GPSLocation (ContactSys, Longitude, Latitude, HorizontalAccuracy, VerticalAccuracy,"
					+ " IsSignificantLocationChange, SessionSys, DeviceName, InterfaceSys) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					p.get("ContactSys"), p.get("Longitude"), p.get("Latitude"), p.get("HorizontalAccuracy"), p.get("VerticalAccuracy"),
					p.get("IsSignificantLocationChange"), p.get("SessionSys"), p.get("DeviceName"), p.get("InterfaceSys"));
			return none();
		});
	}

	private static boolean isNew(Object sys) {
		return sys == null || ((sys instanceof Number) && ((Number) sys).longValue() == 0);
	}

	/** The app sends the return time as yyyy-MM-dd HH:mm:ss; like SQL Server, hour 24 is refused. */
	private static Timestamp returningDate(String text) throws ProcedureException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try {
			return new Timestamp(format.parse(text.trim().replace('T', ' ')).getTime());
		} catch (ParseException e) {
			throw new ProcedureException("Conversion failed when converting date and/or time from character string '" + text + "'.");
		}
	}

	/* SQL helpers: each statement takes its values as parameters. */

	synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			bind(st, args);
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						row.put(md.getColumnLabel(i), rs.getObject(i));
					rows.add(row);
				}
				return rows;
			}
		}
	}

	synchronized int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			bind(st, args);
			return st.executeUpdate();
		}
	}

	/** Runs an INSERT and returns the generated key. */
	private long insert(String sql, Object... args) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(st, args);
			st.executeUpdate();
			try (ResultSet keys = st.getGeneratedKeys()) {
				return keys.next() ? keys.getLong(1) : 0;
			}
		}
	}

	private static void bind(PreparedStatement st, Object[] args) throws SQLException {
		for (int i = 0; i < args.length; i++)
			st.setObject(i + 1, args[i]);
	}

	private static List<Map<String, Object>> row(String name, Object value) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put(name, value);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		return rows;
	}

	private static List<Map<String, Object>> none() {
		return new ArrayList<Map<String, Object>>();
	}

	/* The .NET DataSet XML */

	static String dataSet(List<Map<String, Object>> rows) {
		if (rows.isEmpty())
			return "<NewDataSet />";
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (Map<String, Object> row : rows) {
			sb.append("<Table>");
			for (Map.Entry<String, Object> column : row.entrySet()) {
				if (column.getValue() == null)
					continue;
				String name = elementName(column.getKey());
				sb.append('<').append(name).append('>').append(escape(text(column.getValue()))).append("</").append(name).append('>');
			}
			sb.append("</Table>");
		}
		return sb.append("</NewDataSet>").toString();
	}

	private static String text(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value) ? "true" : "false";
		if (value instanceof Timestamp)
			return ((Timestamp) value).toLocalDateTime().format(DATE_TIME);
		if (value instanceof LocalDateTime)
			return ((LocalDateTime) value).format(DATE_TIME);
		if (value instanceof java.sql.Date)
			return ((java.sql.Date) value).toLocalDate().atStartOfDay().format(DATE_TIME);
		if (value instanceof LocalDate)
			return ((LocalDate) value).atStartOfDay().format(DATE_TIME);
		if (value instanceof Double || value instanceof Float)
			return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	/** A column name as an XML element name, the way .NET encodes one (_xHHHH_ for other characters). */
	private static String elementName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			if (c == '_' && name.startsWith("_x", i))
				ok = false;
			if (ok)
				sb.append(c);
			else
				sb.append(String.format("_x%04X_", (int) c));
		}
		return sb.toString();
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#xD;");
				break;
			default:
				// characters XML 1.0 cannot hold are left out
				if (c >= 0x20 || c == '\t' || c == '\n')
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
