/*
 * Spring Boot app that answers DingTalk, Yida, Ekuaibao and token-gateway calls from static
 * in-memory maps; start launches it once per JVM on a free port.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * 替身(stand-in), 不是真实系统: 在本机代替钉钉、宜搭、易快报与令牌网关, 只应答 shared/hosts.md 所列的调用.
 * 状态只存于内存, 启动时钉钉只有根部门 1; 每次变更都记日志.
 */
@RestController
@SpringBootApplication
public class Stubs {

    private static final Logger log = LoggerFactory.getLogger(Stubs.class);

    /** 以下为内存中的状态: 用户、部门以 id 为键, 值为创建时提交的字段; 表单实例 id → 表单数据; 令牌 → 可调用的系统 */
    public static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    public static final Map<Long, Map<String, Object>> departments = new ConcurrentHashMap<>(Map.of(1L, Map.of("name", "根部门")));
    public static final List<Map<String, Object>> punches = new CopyOnWriteArrayList<>();
    public static final Map<String, Map<String, Object>> forms = new ConcurrentHashMap<>();
    public static final List<Map<String, Object>> flows = new CopyOnWriteArrayList<>();
    public static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
    private static final AtomicLong ids = new AtomicLong(1);
    private static final ObjectMapper mapper = new ObjectMapper();
    private static String url;

    public static void main(String... args) {
        SpringApplication.run(Stubs.class, args);
    }

    /**
     * 测试用: 在当前 JVM 内以空闲端口启动一次, 返回根地址
     */
    public static synchronized String start() {
        if (url == null) {
            url = "http://localhost:" + SpringApplication.run(Stubs.class, "--server.port=0",
                    "--spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration")
                    .getEnvironment().getProperty("local.server.port");
        }
        return url;
    }

    @GetMapping("/gettoken")
    Map<String, Object> getToken(@RequestParam String appkey, @RequestParam String appsecret) {
        // Any non-empty key and secret get a token in this stub, whereas DingTalk checks that they
        // belong to a registered app.
        if (appkey.isEmpty() || appsecret.isEmpty()) {
            return Map.of("errcode", 40089, "errmsg", "不合法的appkey或appsecret");
        }
        // Tokens issued here never expire despite expires_in 7200, unlike DingTalk, whose access
        // tokens lapse after that time.
        return Map.of("errcode", 0, "access_token", issue("dingtalk"), "expires_in", 7200);
    }

    @GetMapping("/v1/token/{type}")
    Map<String, Object> gateway(@PathVariable String type, @RequestHeader String timestamp,
                                @RequestHeader String nonce, @RequestHeader String signature) {
        if (!DigestUtils.md5DigestAsHex(("Max" + timestamp + nonce).getBytes()).equals(signature)) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "签名错误");
        }
        return Map.of("data", issue(type.equals("dingding") ? "dingtalk" : type));
    }

    @PostMapping("/topapi/v2/user/create")
    Map<String, Object> createUser(@RequestParam String access_token, @RequestBody Map<String, Object> user) {
        return dingtalk(access_token, "result", () -> {
            String userid = "user" + ids.incrementAndGet();
            // Duplicate mobiles are accepted in this stub, whereas DingTalk refuses a mobile that
            // already belongs to a member of the organization.
            users.put(userid, user);
            log.info("创建用户 {}, {}", userid, user);
            return Map.of("userid", userid);
        });
    }

    @PostMapping("/topapi/v2/department/create")
    Map<String, Object> createDepartment(@RequestParam String access_token, @RequestBody Map<String, Object> department) {
        return dingtalk(access_token, "result", () -> {
            long deptId = ids.incrementAndGet();
            departments.put(deptId, department);
            log.info("创建部门 {}, {}", deptId, department);
            return Map.of("dept_id", deptId);
        });
    }

    @PostMapping("/topapi/user/listid")
    Map<String, Object> listUserId(@RequestParam String access_token, @RequestBody Map<String, Object> body) {
        return dingtalk(access_token, "result", () -> Map.of("userid_list", users.keySet().stream()
                .filter(userid -> deptIds(userid).contains(String.valueOf(body.get("dept_id")))).sorted()
                .toList()));
    }

    @PostMapping("/topapi/v2/department/listsubid")
    Map<String, Object> listSubId(@RequestParam String access_token, @RequestBody Map<String, Object> body) {
        return dingtalk(access_token, "result", () -> Map.of("dept_id_list", departments.keySet().stream()
                .filter(deptId -> String.valueOf(body.get("dept_id")).equals(String.valueOf(departments.get(deptId).get("parent_id"))))
                .sorted().toList()));
    }

    @PostMapping("/attendance/listRecord")
    Map<String, Object> listRecord(@RequestParam String access_token, @RequestBody Map<String, Object> body) {
        long from = millis(body.get("checkDateFrom")), to = millis(body.get("checkDateTo"));
        return dingtalk(access_token, "recordresult", () -> punches.stream()
                .filter(punch -> ((List) body.get("userIds")).contains(punch.get("userId")))
                .filter(punch -> (long) punch.get("userCheckTime") >= from && (long) punch.get("userCheckTime") <= to)
                .sorted(Comparator.comparing(punch -> (Long) punch.get("userCheckTime"))).toList());
    }

    /**
     * 仅供替身输入打卡, 程序不调用
     */
    @PostMapping("/topapi/attendance/record/upload")
    Map<String, Object> upload(@RequestParam String access_token, @RequestBody Map<String, Object> body) {
        return dingtalk(access_token, "errmsg", () -> {
            Map<String, Object> punch = Map.of("userId", body.get("userid"), "userCheckTime", ((Number) body.get("user_check_time")).longValue());
            punches.add(punch);
            log.info("打卡 {}", punch);
            return "ok";
        });
    }

    @PutMapping("/v1.0/yida/forms/instances")
    void updateForm(@RequestHeader("x-acs-dingtalk-access-token") String token, @RequestBody Map<String, Object> body) throws Exception {
        auth(token, "dingtalk");
        Map<String, Object> form = forms.computeIfAbsent(String.valueOf(body.get("formInstanceId")), id -> new ConcurrentHashMap<>());
        form.putAll(mapper.readValue(String.valueOf(body.get("updateFormDataJson")), Map.class));
        log.info("更新表单 {}, {}", body.get("formInstanceId"), form);
    }

    @PostMapping("/api/openapi/v1/staffs/getStaffIds")
    Map<String, Object> staffs(@RequestParam String accessToken, @RequestBody Map<String, Object> body) {
        auth(accessToken, "ekuaibao");
        return Map.of("items", ((List<String>) body.get("conditionIds")).stream().filter(users::containsKey).map(userid -> {
            List<String> departments = deptIds(userid).stream().map(deptId -> "corp:" + deptId).toList();
            return Map.of("id", "corp:" + userid, "name", users.get(userid).get("name"), "code", userid,
                    "defaultDepartment", departments.get(0), "departments", departments, "userId", userid);
        }).toList());
    }

    @GetMapping("/api/openapi/v2/specifications/byIds/{ids}")
    Map<String, Object> specifications(@RequestParam String accessToken, @PathVariable("ids") String specificationIds) {
        auth(accessToken, "ekuaibao");
        return Map.of("items", Stream.of(specificationIds.replaceAll("[\\[\\]]", "").split(","))
                .map(id -> Map.of("id", id + ":" + Math.abs(id.hashCode()), "name", id)).toList());
    }

    @PostMapping("/api/openapi/v2.1/flow/data")
    Map<String, Object> createFlow(@RequestParam String accessToken, @RequestParam boolean isCommit, @RequestBody Map<String, Object> body) {
        auth(accessToken, "ekuaibao");
        Map<String, Object> flow = Map.of("id", "flow" + ids.incrementAndGet(), "state", isCommit ? "pending" : "draft", "form", body.get("form"));
        flows.add(flow);
        log.info("创建单据 {}", flow);
        return Map.of("value", "", "type", -1, "flow", flow);
    }

    private static String issue(String host) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, host);
        return token;
    }

    private static void auth(String token, String host) {
        if (!host.equals(tokens.get(token))) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "不合法的access_token");
        }
    }

    /** 钉钉的应答: 令牌不对时 errcode 40014 */
    private static Map<String, Object> dingtalk(String token, String key, Supplier<Object> result) {
        if (!"dingtalk".equals(tokens.get(token))) {
            return Map.of("errcode", 40014, "errmsg", "不合法的access_token");
        }
        return Map.of("errcode", 0, key, result.get());
    }

    private static List<String> deptIds(String userid) {
        return List.of(String.valueOf(users.get(userid).get("dept_id_list")).split(","));
    }

    private static long millis(Object time) {
        return LocalDateTime.parse(String.valueOf(time), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
