/*
 * Builds HTML status messages for one or many NIPs and stores comments on a workflow process
 * through the injected CommentService. For a list, createMessage uses the single-line form when it
 * holds exactly one element and otherwise uses createTabMessage; comment then stores the text, cut
 * to a length cap.
 */
package com.valdador.plugin.check_status_vat.service;

import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

/**
 * Messages use HTML line breaks, so they are meant for HTML display; the NIP and the status are
 * escaped, so their characters stay text.
 */
@Service
public class CommentMsgServiceImpl implements CommentMsgService {
	
	@Autowired
	private CommentService commentService;
	
	@Override
	public String createMessage(String nip, String status) {
		// Example: nip "123" and status "Czynny" give "NIP: 123<br>Status: Czynny"; a null
		// argument appears as the text "null".
		return "NIP: " + html(nip) + "<br>Status: " + html(status);
	}
	
	@Override
	public String createMessage(List<StatusNIPTabDto> statusesNipTabDto) {
		// An empty list is not treated as single, so it falls through to createTabMessage and
		// yields an empty string.
		if(statusesNipTabDto.size() == 1) {
			return createMessage(statusesNipTabDto.get(0).getNip(), statusesNipTabDto.get(0).getStatus());
		} 
		
		return createTabMessage(statusesNipTabDto);
	}
	
	@Override
	public String createTabMessage(List<StatusNIPTabDto> statusesNipTabDto) {
		StringBuilder sb = new StringBuilder();
		
		// The separator goes before every entry except the first, so there is no leading or
		// trailing "<br>".
		Boolean firstLoop = true;
		
		for(StatusNIPTabDto statusNIPTabDto : statusesNipTabDto) {
			if(!firstLoop) {
				sb.append("<br>");
			}

			// Rows are shown 1-based: a row of 0 prints "[1]".
			sb.append("[").append(statusNIPTabDto.getRow() + 1).append("]");
			sb.append(" NIP: ").append(html(statusNIPTabDto.getNip()));
			sb.append(" Status: ").append(html(statusNIPTabDto.getStatus()));
			firstLoop = false;
		}
		
		return sb.toString();
	}
	
	@Override
	public String commentWhenConnectionWithMFIsUnavailable(String msg) {
		// msg must not be null. Any text containing this phrase is replaced whole by the fixed
		// message below; all other text is returned unchanged.
		if(msg.contains("Brak połączenia z Internetem")) {
			msg = "Brak połączenia z Ministerstwem finansów– kontrahent nie został zweryfikowany w bazie MF. W celu rozwiązania problemu skontaktuj się z administratorem sieci";
		}
		return msg;
	}
	
	// Null gives "null".
	private static String html(String text) {
		return HtmlUtils.htmlEscape(String.valueOf(text), "UTF-8");
	}
	
	@Override
	public void comment(String msg, String userName, String activityId, String processId) {
		// Blank or null messages are dropped without creating a comment.
		if (StringUtils.isBlank(msg)) {
            return;
        }

        // Longer texts keep their first 3900 characters plus "...", so a stored comment is at most
        // 3903 characters long.
        if (msg.length() > 3900) {
            msg = msg.substring(0, 3900) + "...";
        }

        final Comment comment = new Comment();
        comment.setActivityId(activityId);
        comment.setProcessId(processId);
        comment.setTimestamp(new DateTime().getMillis());
        // Falls back to "admin" when no user name is given.
        comment.setUserId(StringUtils.isBlank(userName) ? "admin" : userName);
        comment.setComment(msg);
        commentService.createComment(comment);
	}
	
}
