/*
 * Contract for building HTML comment texts from NIP statuses, rewording a connection-failure
 * message, and storing a comment against a process activity.
 */
package com.valdador.plugin.check_status_vat.service;

import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;

import java.util.List;

public interface CommentMsgService {
	public String createMessage(String nip, String status);
	
	public String createMessage(List<StatusNIPTabDto> statusesNipTabDto);
	
	public void comment(String msg, String userName, String activityId, String processId);
	
	public String createTabMessage(List<StatusNIPTabDto> statusesNipTabDto);
	
	public String commentWhenConnectionWithMFIsUnavailable(String msg);
}
