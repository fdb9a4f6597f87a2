/* The start. The workflow platform that loads this plug-in can't be had here, so this example does
 * its part and no more: it starts the replacements from stubs/, creates the plug-in's Spring
 * context with the platform's beans, runs each component as the platform would, and serves the
 * plug-in's servlet over HTTP. */
package example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.valdador.plugin.check_status_vat.engine.EngineMF;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.invocable.DefinitionBuilder;
import com.valdador.pwfl.workflow.invocable.ParameterBuilder;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.variable.Variable;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import replacements.Replacements;

/**
 * Command-line entry that builds the plug-in's context and then either lists component
 * definitions, serves the servlet, asks the legacy engine directly, or runs one component and
 * prints what it left behind; tests reuse its public static methods and Run.
 */
public class Example {

    /**
     * Process and activity ids put into every context object that run builds; tests compare stored
     * comments against them.
     */
    public static final String PROCESS_ID = "proces-1";
    public static final String ACTIVITY_ID = "czynnosc-1";
    public static final String USER = "jan.kowalski";

    /**
     * One shared mapper prints variable values and callback payloads as JSON text.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The first argument picks the mode: none or "definitions" lists components, "serve" starts
     * HTTP, "legacy" queries EngineMF for args[1], and any other value is taken as a component id
     * for run. The replacements are started first and stopped in the finally block, after
     * try-with-resources has already closed the context.
     */
    public static void main(String[] args) throws Exception {
        // The root logger gets a NullAppender, which drops every event, so logging prints nothing
        // here.
        BasicConfigurator.configure(new NullAppender());
        // Port 0 lets the system pick a free port for the replacements.
        HttpServer replacements = Replacements.start(0);
        try (AnnotationConfigApplicationContext context = context()) {
            if (args.length == 0 || "definitions".equals(args[0])) {
                definitions(context);
            } else if ("serve".equals(args[0])) {
                // The port is the optional second argument (8080 when absent); a non-numeric value
                // makes Integer.parseInt throw before anything is served.
                Server server = serve(context, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
                // The port is read back from the first connector because a requested port of 0 is
                // only resolved once the server has bound.
                System.out.println("Serwlet: http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/");
                // join blocks until the server stops, which keeps the Spring context open for as
                // long as requests are served.
                server.join();
            } else if ("legacy".equals(args[0])) {
                System.out.println(EngineMF.get().getStatusVat(args[1]));
            } else {
                // The printouts follow run's result: each created variable with its final value,
                // then hard errors, then confirmations, then callback payloads.
                Run run = run(context, args);
                for (Variable variable : run.variables.values()) {
                    System.out.println("zmienna " + variable.getId() + " = " + JSON.writeValueAsString(variable.getValue()));
                }
                for (ValidationErrors.Error error : run.errors.getErrors()) {
                    System.out.println("błąd: " + error.getMessage() + " (zmienna: " + error.getVariableId() + ", wiersz: " + error.getRow() + ")");
                }
                for (String[] confirmation : run.errors.getConfirmations()) {
                    // A confirmation is a pair whose second element is the title and first is the
                    // message, so the title is printed first.
                    System.out.println("potwierdzenie: " + confirmation[1] + ": " + confirmation[0]);
                }
                for (Object payload : run.errors.getCallbacks()) {
                    System.out.println("callback: " + JSON.writeValueAsString(payload));
                }
            }
        } finally {
            replacements.stop(0);
        }
    }

    /**
     * The plug-in's Spring context with the platform's beans: a CommentService and SpringContext.
     */
    public static AnnotationConfigApplicationContext context() {
        // SpringContext and Comments are registered before the scan and refresh, so the plug-in's
        // beans find a comment service when the context starts; refresh must come last.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(SpringContext.class);
        context.registerBean(Comments.class);
        context.scan("com.valdador.plugin.check_status_vat");
        context.refresh();
        return context;
    }

    /**
     * Keeps and prints each comment, as the platform's comment service would store it.
     */
    public static class Comments implements CommentService {
        /**
         * Public so tests can read and clear it between runs; each created comment is appended in
         * call order.
         */
        public final List<Comment> comments = new ArrayList<>();

        @Override
        public void createComment(Comment comment) {
            comments.add(comment);
            System.out.println("komentarz [" + comment.getProcessId() + "/" + comment.getActivityId() + "] "
                    + comment.getUserId() + ": " + comment.getComment());
        }
    }

    /**
     * Each component's definition, by its id, as its @Define method declares it.
     */
    public static Map<String, DefinitionBuilder<?>> components(AnnotationConfigApplicationContext context) throws Exception {
        // A LinkedHashMap keeps the bean definition order, and a later bean with the same id
        // replaces an earlier one.
        Map<String, DefinitionBuilder<?>> components = new LinkedHashMap<>();
        for (String name : context.getBeanDefinitionNames()) {
            DefinitionBuilder<?> builder = define(context.getBean(name));
            if (builder != null) {
                components.put(builder.getId(), builder);
            }
        }
        return components;
    }

    private static DefinitionBuilder<?> define(Object bean) throws Exception {
        for (Method method : bean.getClass().getMethods()) {
            if (method.isAnnotationPresent(Define.class)) {
                DefinitionBuilder<?> builder = (DefinitionBuilder<?>) method.getParameterTypes()[0].newInstance();
                method.invoke(bean, builder);
                return builder;
            }
        }
        return null;
    }

    static void definitions(AnnotationConfigApplicationContext context) throws Exception {
        Properties messages = new Properties();
        // The message keys from the builders are resolved against messages.properties, read as
        // UTF-8 so Polish characters survive; a missing key prints as "null".
        messages.load(new InputStreamReader(Example.class.getResourceAsStream("/messages.properties"), StandardCharsets.UTF_8));
        for (DefinitionBuilder<?> builder : components(context).values()) {
            System.out.println(builder.getId() + " [" + messages.getProperty(builder.getCategory().getName()) + "] "
                    + messages.getProperty(builder.getName()) + ": " + messages.getProperty(builder.getDescription()));
            // Only action components have destinations, so only they get the extra line.
            if (builder instanceof ActionDefinitionBuilder) {
                System.out.println("  miejsca: " + ((ActionDefinitionBuilder) builder).getDestinations());
            }
            for (ParameterBuilder<?> parameter : builder.getParameters()) {
                // Each parameter line shows its name, the description only when one is set, and
                // then its type, the optional flag and the default value when present.
                System.out.println("  " + parameter.getId() + ": " + messages.getProperty(parameter.getName())
                        + (parameter.getDescription() == null ? "" : " – " + messages.getProperty(parameter.getDescription()))
                        + " (" + parameter.getType() + (parameter.isOptional() ? ", opcjonalny" : "")
                        + (parameter.getDefaultValue() == null ? "" : ", domyślnie: " + parameter.getDefaultValue()) + ")");
            }
        }
    }

    /**
     * What one run of a component leaves: its variables by parameter id and what it reported.
     */
    public static class Run {
        /**
         * Only VARIABLE parameters land here, keyed by parameter id, so their values can be read
         * after the component has written them.
         */
        public final Map<String, Variable> variables = new LinkedHashMap<>();
        /**
         * The same instance is handed to any ValidationErrors argument, so whatever the component
         * reports is kept in the Run.
         */
        public final ValidationErrors errors = new ValidationErrors();
    }

    /**
     * Runs a component as the platform does: {@code <id> [execute|set] param=value …}. Each @Param
     * gets its value by id (the definition's default where none is given), the other arguments
     * get the context, the user and the validation errors.
     */
    public static Run run(AnnotationConfigApplicationContext context, String... args) throws Exception {
        // A second argument without '=' names the method, otherwise validate is called:
        // "status-vat-app execute nip=1" calls execute, while "status-vat-validator nip=1" calls
        // validate.
        String methodName = args.length > 1 && !args[1].contains("=") ? args[1] : "validate";
        Map<String, String> values = new LinkedHashMap<>();
        for (String arg : args) {
            if (arg.contains("=")) {
                // The split happens at the first '=', so "nip-released-msg=a=b" gives the value
                // "a=b"; a repeated key keeps its last value.
                values.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
        }
        Object bean = null;
        DefinitionBuilder<?> definition = null;
        // Every bean is asked for its definition and the last one whose id equals args[0] wins;
        // the builder is kept for matching @Param ids below.
        for (String name : context.getBeanDefinitionNames()) {
            DefinitionBuilder<?> builder = define(context.getBean(name));
            if (builder != null && builder.getId().equals(args[0])) {
                bean = context.getBean(name);
                definition = builder;
            }
        }
        Method method = null;
        // Methods are matched by name only, so with overloads the last one that getMethods returns
        // is used.
        for (Method candidate : bean.getClass().getMethods()) {
            if (candidate.getName().equals(methodName)) {
                method = candidate;
            }
        }
        Run run = new Run();
        // Arguments are filled by position; a parameter that fits none of the cases below stays
        // null.
        Object[] arguments = new Object[method.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            Parameter parameter = method.getParameters()[i];
            Param param = parameter.getAnnotation(Param.class);
            if (param != null) {
                // A @Param whose id is not among the declared parameters gets null, because no
                // declared parameter matches it.
                for (ParameterBuilder<?> declared : definition.getParameters()) {
                    if (declared.getId().equals(param.value())) {
                        arguments[i] = value(declared, values.get(param.value()), run);
                    }
                }
            } else if (parameter.getType() == ApplicationContext.class) {
                // The context, user and error arguments are picked by exact class, and each
                // context carries the same fixed process and activity ids.
                arguments[i] = new ApplicationContext(PROCESS_ID, ACTIVITY_ID);
            } else if (parameter.getType() == AcceptanceContext.class) {
                arguments[i] = new AcceptanceContext(PROCESS_ID, ACTIVITY_ID);
            } else if (parameter.getType() == ValidationContext.class) {
                arguments[i] = new ValidationContext(PROCESS_ID, ACTIVITY_ID);
            } else if (parameter.getType() == UserInfo.class) {
                arguments[i] = new UserInfo(USER);
            } else if (parameter.getType() == ValidationErrors.class) {
                arguments[i] = run.errors;
            }
        }
        // Anything the component throws comes back wrapped in InvocationTargetException, which
        // tests unwrap to check the cause.
        method.invoke(bean, arguments);
        return run;
    }

    /**
     * A parameter's value from its text: {@code [a,,b]} is an array, a variable gets the
     * parameter's id ({@code status=} single, {@code status=[]} an empty array).
     */
    private static Object value(ParameterBuilder<?> declared, String text, Run run) {
        // A missing value falls back to the declared default, except for variables, which get null
        // and are never recorded in the Run.
        if (text == null && declared.getType() != Types.VARIABLE) {
            return declared.getDefaultValue();
        }
        boolean array = text != null && text.startsWith("[") && text.endsWith("]");
        // "[]" has length 2 and gives an empty array; the -1 limit keeps empty items, so "[a,,b]"
        // gives {"a", "", "b"} and "[a,]" gives {"a", ""}.
        String[] items = !array ? null
                : text.length() == 2 ? new String[0] : text.substring(1, text.length() - 1).split(",", -1);
        switch (declared.getType()) {
            case BOOLEAN:
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // gives false.
                return Boolean.valueOf(text);
            case STRING_ARRAY:
                // A single value without brackets becomes a one-element array.
                return array ? items : new String[] {text};
            case VARIABLE:
                if (text == null) {
                    return null;
                }
                // "status=" makes a single variable holding null, "status=[a]" an array variable
                // holding {"a"}; the variable is stored before it is returned, so whatever the
                // component later puts in it shows up in the Run.
                Variable variable = new Variable(declared.getId(), array ? items : text.isEmpty() ? null : text, array);
                run.variables.put(declared.getId(), variable);
                return variable;
            default:
                // Other types get the raw text, brackets included.
                return text;
        }
    }

    /**
     * Serves StatusController over HTTP on 127.0.0.1 with Spring MVC and Jackson.
     */
    public static Server serve(AnnotationConfigApplicationContext context, int port) throws Exception {
        // A child web context with the plug-in context as its parent, so the controllers it scans
        // can be given the plug-in's beans.
        AnnotationConfigWebApplicationContext web = new AnnotationConfigWebApplicationContext();
        web.setParent(context);
        web.register(Web.class);
        ServletContextHandler handler = new ServletContextHandler();
        // The dispatcher takes every path under the root.
        handler.addServlet(new ServletHolder(new DispatcherServlet(web)), "/*");
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(handler);
        // The server is already started when it is returned, and stopping it is left to the
        // caller.
        server.start();
        return server;
    }

    /**
     * Enables Spring MVC and scans only the servlet package, so the web context does not build the
     * plug-in's other beans a second time.
     */
    @EnableWebMvc
    @ComponentScan("com.valdador.plugin.check_status_vat.servlet")
    static class Web {
    }
}
