// Stand-in for the site's .asmx web service (namespace http://tempuri.org/), which can't be had here:
// a SOAP 1.2 server on 127.0.0.1 answering CheckUsers, GetProjectList and GetProjectDetatil from stubs/asmx/data.json.
package asmx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer implements HttpHandler {

    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String ONLINE = "绑定在线";
    private static final String OFFLINE = "绑定离线";

    private final JSONObject data;
    private final HttpServer server;

    /** Starts the service on 127.0.0.1:port (0: a free port) over the data file at dataPath. */
    public StandInServer(int port, String dataPath) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataPath)), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/savedb/ycsavedb.asmx", this);
        server.start();
    }

    /** The service's address, as the app's settings take it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/savedb/ycsavedb.asmx?WSDL";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // the method element, then its parameters, all in the service's namespace
            NodeList call = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(NAMESPACE, "*");
            Map<String, String> args = new HashMap<String, String>();
            for (int i = 1; i < call.getLength(); i++) {
                args.put(call.item(i).getLocalName(), call.item(i).getTextContent());
            }
            String method = call.item(0).getLocalName();
            String result = answer(method, args);
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + escape(result)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(e.getMessage())) + "</soap:Text>"
                    + "</soap:Reason></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private String answer(String method, Map<String, String> args) {
        if (method.equals("CheckUsers")) {
            JSONObject user = find("users", "userName", args.get("userName"));
            if (user == null) {
                return "1,用户名不存在";
            }
            if (!user.getString("userPassword").equals(args.get("userPassword"))) {
                return "2,密码错误";
            }
            return "ok," + user.getString("usersId");
        }
        if (method.equals("GetProjectList")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Object o : data.getJSONArray("projects")) {
                JSONObject project = (JSONObject) o;
                if (!project.getString("usersId").equals(args.get("usersId"))) {
                    continue;
                }
                JSONObject device = find("devices", "SN", project.getString("SN"));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("ProName", project.getString("ProName"));
                row.put("ProjectId", project.getString("ProjectId"));
                row.put("States", state(device));
                row.put("SN", project.getString("SN"));
                row.put("IPAdress", project.getString("IPAdress"));
                row.put("PM10", device.getString("PM10"));
                row.put("Longitude", project.getString("Longitude"));
                row.put("Latitude", project.getString("Latitude"));
                list.add(row);
            }
            return JSON.toJSONString(list, SerializerFeature.WriteMapNullValue);
        }
        if (method.equals("GetProjectDetatil")) {
            JSONObject project = find("projects", "ProjectId", args.get("projectId"));
            if (project == null || !project.getString("SN").equals(args.get("SN"))) {
                throw new IllegalArgumentException("No project " + args.get("projectId") + " with device " + args.get("SN"));
            }
            JSONObject device = find("devices", "SN", project.getString("SN"));
            StringBuilder detail = new StringBuilder(project.getString("ProName")).append(',').append(state(device))
                    .append(',').append(device.getString("SN")).append(',').append(device.getString("PM10"));
            for (Object reading : device.getJSONArray("readings")) {
                detail.append(',').append(reading);
            }
            return detail.toString();
        }
        throw new IllegalArgumentException("No method " + method);
    }

    private static String state(JSONObject device) {
        return device.getBooleanValue("online") ? ONLINE : OFFLINE;
    }

    private JSONObject find(String table, String key, String value) {
        for (Object o : data.getJSONArray(table)) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
