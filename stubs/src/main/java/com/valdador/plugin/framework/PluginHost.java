// Stand-in: the host's part in running a plugin: it starts the plugin's hook, builds the plugin's
// Spring context (the plugin's components plus the host beans Plugin and
// ConfigurationFileService), creates the plugin's applications and scheduled tasks with their
// @Autowired fields, reads their @Define definitions and calls them with parameters built from
// those definitions and the values configured for the step.
package com.valdador.plugin.framework;

import com.valdador.plugin.framework.support.PluginHook;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.variable.Variable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class PluginHost {

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

    public PluginHost(String pluginKey, PluginHook hook, String basePackage) throws PluginsException {
        hook.start();
        context.registerBean(Plugin.class, () -> new Plugin(pluginKey));
        context.registerBean(ConfigurationFileService.class);
        context.scan(basePackage);
        context.refresh();
    }

    public <T> T create(Class<T> type) {
        return context.getAutowireCapableBeanFactory().createBean(type);
    }

    /** Runs an application in the given activity; values are keyed by parameter id. */
    public void runApplication(Object application, String processId, String activityId, Map<String, Object> values)
            throws Exception {
        ApplicationDefinitionBuilder builder = new ApplicationDefinitionBuilder();
        invoke(definition(application), application, builder);
        Map<String, Object> processContext = ServiceFactory.getProcessService().getProcess(processId).getContext();
        Parameters parameters = new Parameters();
        for (ParameterDefinition<?> definition : builder.getParameters()) {
            parameters.put(definition.getId(), value(definition, values, processContext));
        }
        invoke(application.getClass().getMethod("execute", ApplicationContext.class, Parameters.class), application,
                new ApplicationContext(processId, activityId), parameters);
    }

    /** Runs a scheduled task: @Param arguments by name, the task log as the Logger argument. */
    public void runScheduledTask(Object task, Map<String, Object> values) throws Exception {
        ScheduledTaskDefinitionBuilder builder = new ScheduledTaskDefinitionBuilder();
        invoke(definition(task), task, builder);
        Method execute = Arrays.stream(task.getClass().getMethods()).filter(m -> m.getName().equals("execute")).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No execute method in " + task.getClass()));
        List<Object> arguments = new ArrayList<>();
        for (Parameter parameter : execute.getParameters()) {
            if (parameter.getType() == Logger.class) {
                arguments.add(Logger.getLogger(task.getClass()));
            } else {
                ParameterDefinition<?> definition = builder.getParameters().stream()
                        .filter(d -> d.getId().equals(parameter.getName())).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Undefined parameter " + parameter.getName()));
                arguments.add(value(definition, values, null));
            }
        }
        invoke(execute, task, arguments.toArray());
    }

    private Method definition(Object component) {
        return Arrays.stream(component.getClass().getMethods()).filter(m -> m.isAnnotationPresent(Define.class)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No @Define method in " + component.getClass()));
    }

    private static void invoke(Method method, Object target, Object... arguments) throws Exception {
        try {
            method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static Object value(ParameterDefinition<?> definition, Map<String, Object> values, Map<String, Object> processContext) {
        Object value = values.get(definition.getId());
        if (value == null) {
            if (!definition.isOptional() && definition.getDefaultValue() == null) {
                throw new IllegalArgumentException("Parameter [" + definition.getId() + "] is required");
            }
            value = definition.getDefaultValue();
        }
        return value == null ? null : convert(value, definition.getType(), processContext);
    }

    /** Arrays come as arrays, collections or text separated by ','. */
    private static Object convert(Object value, Types type, Map<String, Object> processContext) {
        switch (type) {
            case INTEGER:
                return Long.valueOf(value.toString());
            case BOOLEAN:
                return Boolean.valueOf(value.toString());
            case STRING_ARRAY:
                return items(value).stream().map(Object::toString).toArray(String[]::new);
            case INTEGER_ARRAY:
                return items(value).stream().map(v -> Long.valueOf(v.toString())).toArray(Long[]::new);
            case VARIABLE:
                return new Variable(value.toString(), processContext);
            default:
                return value.toString();
        }
    }

    private static List<?> items(Object value) {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        } else if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return Arrays.asList(value.toString().split(","));
    }
}
