/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.process;

/**
 * Implemented by the platform, which hands it to the plug-in as a bean.
 */
public interface CommentService {
    void createComment(Comment comment);
}
