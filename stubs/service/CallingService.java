/*
 * Stand-in for the calling service behind MainCanvas.serverUrl, not the real service: it keeps accounts
 * in memory and answers the app's requests with "&"-separated key=value pairs worked out from what each
 * request carries. The telephone network and the card payment are not rebuilt: a call request is printed,
 * a recharge card is recorded as pending and credits nothing. Texts (rt=, R200=) are sent as UTF-8.
 * Start: java stubs/service/CallingService.java [port]  (listens on 127.0.0.1, port 9090 by default);
 * the app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9090.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CallingService implements HttpHandler
{
    private static class Account
    {
        String password;
        String phone;
        double paid;
        double gift;
        double other;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> accountOfPhone = new HashMap<String, String>();
    /** recharge cards by card number: the account they were submitted for, pending */
    private final Map<String, String> cards = new HashMap<String, String>();
    private final Random random = new Random();
    private int nextAccount = 80001;

    /** every request handled, "name?query -> reply" */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException
    {
        int port = new CallingService().start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        System.out.println("calling service stand-in listening on 127.0.0.1:" + port);
    }

    /** Starts listening on 127.0.0.1 (port 0: a free one) and returns the port. */
    public int start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String query = exchange.getRequestURI().getRawQuery();
        String reply;
        synchronized (this)
        {
            reply = answer(name, parse(query));
        }
        String line = name + "?" + query + " -> " + reply;
        log.add(line);
        System.out.println(line);
        byte[] body = (reply == null ? "unknown request" : reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException
    {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null)
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0) // the app sends '+' as it is
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        return params;
    }

    /** The account named by a= whose password is p=, or null. */
    private Account account(Map<String, String> q)
    {
        Account account = accounts.get(q.get("a"));
        return account != null && account.password.equals(q.get("p")) ? account : null;
    }

    private String answer(String name, Map<String, String> q)
    {
        String a = q.get("a");
        Account account = account(q);
        if ("AutoRegister.do".equals(name))
        {
            String phone = q.get("n");
            if (accountOfPhone.containsKey(phone))
                return "r=-2&rt=该号码已注册，帐号为" + accountOfPhone.get(phone);
            account = new Account();
            account.password = String.valueOf(100000 + random.nextInt(900000));
            account.phone = phone;
            account.gift = 3;
            String number = String.valueOf(nextAccount++);
            accounts.put(number, account);
            accountOfPhone.put(phone, number);
            return "r=0&a=" + number + "&ap=" + account.password;
        }
        if ("SETPhoneSerive.do".equals(name))
        {
            if (account == null)
                return "r=-1&rt=帐号或密码错误，设置失败";
            accountOfPhone.remove(account.phone);
            account.phone = q.get("n");
            accountOfPhone.put(account.phone, a);
            return "r=1";
        }
        if ("YESearch.do".equals(name))
        {
            if (account == null)
                return "r=-1";
            int pending = 0;
            for (String owner : cards.values())
                if (a.equals(owner))
                    pending++;
            return "r=1&rt=" + account.paid + "&eM=" + account.gift + "&pM=" + account.other
                    + "&R200=T$#尊敬的用户" + a + "，您的帐号绑定手机" + account.phone + "，其中赠送话费" + account.gift
                    + "元。待处理的充值卡" + pending + "张。";
        }
        if ("UpdatePasswd.do".equals(name))
        {
            Account owner = accounts.get(a);
            if (owner == null || !owner.password.equals(q.get("op")) || q.get("np") == null)
                return "r=-1";
            owner.password = q.get("np");
            return "r=1";
        }
        if ("CallingService.do".equals(name))
        {
            if (account == null)
                return "r=-1";
            if (!account.phone.equals(q.get("cm")))
                return "r=-5";
            String callees = q.get("cb") == null ? "" : q.get("cb");
            for (String callee : callees.split(",", -1))
                if (!callee.matches("[0-9]+"))
                    return "r=-3";
            System.out.println("call: account " + a + " calls back " + account.phone + " and connects " + callees);
            return "r=1";
        }
        if ("PhoneTOServerPayService.do".equals(name))
        {
            String money = q.get("payMoney");
            if (money == null || !money.matches("[0-9]{1,4}") || Integer.parseInt(money) < 1 || Integer.parseInt(money) > 1000)
                return "r=-1";
            String card = q.get("cardNo");
            if (cards.containsKey(card))
                return "r=-10";
            cards.put(card, a);
            System.out.println("recharge pending: account " + a + " card " + card + " type " + q.get("payType") + " amount " + money);
            return "r=1";
        }
        return null;
    }
}
