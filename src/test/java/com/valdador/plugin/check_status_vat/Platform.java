package com.valdador.plugin.check_status_vat;

import com.sun.net.httpserver.HttpServer;

import example.Example;

import java.io.IOException;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import replacements.Replacements;

/**
 * One JVM-wide set-up, as the example builds it: the replacements on 127.0.0.1 (the engines read
 * their addresses once) and the plug-in's Spring context.
 */
final class Platform {
    /**
     * Not final because LookupTest replaces it after restarting the replacements on the same port.
     */
    static HttpServer server;
    static final AnnotationConfigApplicationContext CONTEXT;

    static {
        try {
            // Started before Example.context(), as main does. A bind failure fails class loading
            // with IllegalStateException.
            server = Replacements.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        CONTEXT = Example.context();
    }

    private Platform() {
    }

    static Example.Run run(String... args) throws Exception {
        // The comment list is shared by all tests, so each run starts from an empty list.
        comments().clear();
        return Example.run(CONTEXT, args);
    }

    static List<com.valdador.pwfl.workflow.process.Comment> comments() {
        return CONTEXT.getBean(Example.Comments.class).comments;
    }
}
