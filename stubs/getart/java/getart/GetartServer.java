/*
 * Stand-in for the shop server's getart.php, which can't be had here: the JDK's HTTP server on a
 * free loopback port over an in-memory H2 database that getart-seed.sql fills at each start.
 * Each kind of request is named by one of its POST fields and answered by one SQL statement
 * (":field" stands for a posted field); rows come back as JSON with the column names as keys.
 */
package getart;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetartServer {

    private static final Map<String, String> QUERIES = new LinkedHashMap<>();
    // statements that change data: the statement, the message when a row changed, the one when none did
    private static final Map<String, String[]> CHANGES = new LinkedHashMap<>();

    static {
        QUERIES.put("getusername", "SELECT username, ID, level FROM users WHERE password = :getusername");
        QUERIES.put("getgrupetart", "SELECT Pershkrimi, ButtonColor FROM grupetrest ORDER BY ID");
        QUERIES.put("gethapesirat", "SELECT Pershkrimi FROM hapesirat ORDER BY ID");
        QUERIES.put("getartgrupi", "SELECT GRUPIREST, EMRI, ID AS MALLI, CMIMI_META FROM artikujt WHERE GRUPIREST IS NOT NULL ORDER BY ID");
        QUERIES.put("getthirrja", "SELECT '1' AS signal, MESAZHI AS mymessage FROM FINAL TABLE (UPDATE thirrjet SET MARRE = TRUE"
                + " WHERE ID = (SELECT MIN(ID) FROM thirrjet WHERE ARKA = :getthirrja AND NOT MARRE))");
        QUERIES.put("search", "SELECT ID, EMRI, BARCODE, BARCODE2, SASIA, CMIMI_META FROM artikujt"
                + " WHERE EXISTS (SELECT 1 FROM users WHERE password = :userpassword)"
                + " AND LOCATE(LOWER(:search), LOWER(EMRI || ' ' || BARCODE || ' ' || BARCODE2)) > 0 ORDER BY ID");
        QUERIES.put("lexouser", "SELECT a.EMRI, r.ID1, r.SASIA, a.CMIMI_META FROM regjistrimet r JOIN artikujt a ON a.ID = r.ARTIKULLI"
                + " JOIN users u ON u.ID = r.USERID WHERE u.password = :lexouser ORDER BY r.ID1 DESC");
        QUERIES.put("lexopart", "SELECT EMRI, ID, VL_INMETAT, VL_OMETAT, VL_PAGESAT FROM partneret"
                + " WHERE LOCATE(LOWER(:lexopart), LOWER(EMRI)) > 0"
                + " AND ((:filterPartner = '=0' AND PUNETOR = 0) OR (:filterPartner = '>0' AND PUNETOR > 0)) ORDER BY ID");
        QUERIES.put("restlive", "SELECT CAST(CAST(p.DELTIME AS TIME(0)) AS VARCHAR) AS DELTIME, p.MY_USER, g.Pershkrimi AS netordergroupdesc,"
                + " h.Pershkrimi, p.MY_TABLE, a.EMRI, p.SASIA, p.CMIMI_META FROM porosite p JOIN artikujt a ON a.ID = p.ARTIKULLI"
                + " LEFT JOIN grupetrest g ON g.ID = a.GRUPIREST JOIN hapesirat h ON h.ID = p.HAPESIRA ORDER BY p.ID DESC");
        QUERIES.put("gettavolinat", "SELECT t.X AS MY_TABLE, COALESCE(CAST(CAST(SUM(p.SASIA * p.CMIMI_META) AS DECIMAL(12,2)) AS VARCHAR), '') AS DOK"
                + " FROM hapesirat h JOIN SYSTEM_RANGE(1, 100) t ON t.X <= h.tavolinat"
                + " LEFT JOIN porosite p ON p.HAPESIRA = h.ID AND p.MY_TABLE = t.X WHERE h.ID = :gettavolinat GROUP BY t.X ORDER BY t.X");
        CHANGES.put("artikulli", new String[]{"INSERT INTO regjistrimet (USERID, ARTIKULLI, SASIA) SELECT u.ID, a.ID, :sasia"
                + " FROM users u, artikujt a WHERE u.password = :userpassword AND a.ID = :artikulli",
                "Artikulli u shtua!", "Artikulli ose përdoruesi nuk njihet!"});
        CHANGES.put("deleterecord", new String[]{"DELETE FROM regjistrimet WHERE ID1 = :deleterecord",
                "Shënimi u fshi!", "Shënimi nuk u gjet!"});
        CHANGES.put("shtoporosi", new String[]{"INSERT INTO porosite (DELTIME, MY_USER, ARKA, HAPESIRA, MY_TABLE, ARTIKULLI, SASIA, CMIMI_META)"
                + " SELECT CURRENT_TIMESTAMP, u.username, :arka, :hapesira, :tavolina, a.ID, :sasia, a.CMIMI_META"
                + " FROM users u, artikujt a WHERE u.password = :userpassword AND a.ID = :shtoporosi",
                "Porosia u shtua!", "Artikulli ose përdoruesi nuk njihet!"});
    }

    private final Connection db;
    private final HttpServer server;

    public GetartServer() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:getart" + System.nanoTime() + ";DATABASE_TO_UPPER=FALSE");
        db = dataSource.getConnection();
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/getart-seed.sql'");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getart.php", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() throws SQLException {
        server.stop(0);
        db.close();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        String answer;
        try {
            answer = answer(form);
        } catch (SQLException e) {
            status = 500;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Map<String, String> form) throws SQLException {
        for (Map.Entry<String, String> query : QUERIES.entrySet()) {
            if (form.containsKey(query.getKey())) {
                JSONArray rows = new JSONArray();
                try (ResultSet rs = prepare(query.getValue(), form).executeQuery()) {
                    while (rs.next()) {
                        Map<String, String> row = new LinkedHashMap<>();
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            row.put(rs.getMetaData().getColumnLabel(i), Objects.toString(rs.getString(i), ""));
                        }
                        rows.put(new JSONObject(row));
                    }
                }
                if (rows.length() == 0 && query.getKey().equals("getthirrja")) {
                    rows.put(new JSONObject(Map.of("signal", "0", "mymessage", "")));
                }
                return rows.toString();
            }
        }
        for (Map.Entry<String, String[]> change : CHANGES.entrySet()) {
            if (form.containsKey(change.getKey())) {
                int changed = prepare(change.getValue()[0], form).executeUpdate();
                return new JSONObject(Map.of("message", change.getValue()[changed > 0 ? 1 : 2])).toString();
            }
        }
        return new JSONObject(Map.of("message", "Kërkesë e panjohur")).toString();
    }

    private PreparedStatement prepare(String sql, Map<String, String> form) throws SQLException {
        List<String> fields = new ArrayList<>();
        Matcher matcher = Pattern.compile(":(\\w+)").matcher(sql);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }
        PreparedStatement statement = db.prepareStatement(matcher.replaceAll("?"));
        for (int i = 0; i < fields.size(); i++) {
            statement.setString(i + 1, form.get(fields.get(i)));
        }
        return statement;
    }
}
