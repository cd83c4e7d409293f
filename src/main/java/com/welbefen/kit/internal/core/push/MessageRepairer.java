/*
 * Detects gaps in the sequence numbers of incoming conversation messages and asks for a
 * conversation refresh to fill them. doRepaire keeps the highest seq seen in memory, loading it
 * from preferences on first use or when the current account changes. Each seq between that value
 * and a new message's seq with no stored message for the current identity is recorded as missing.
 * The arriving seq is then cleared from the missing records, and a refresh through MXKit starts
 * unless one is already running.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class MessageRepairer {

	public static MessageRepairer getInstance() {

		return MessageRepairerProvider.instance;
	}


	private boolean asyncRepairerInprogress = false;


	private static class MessageRepairerProvider{
		private static MessageRepairer instance = new MessageRepairer();
	}
	

	/**
	 * -1 means not loaded yet; doRepaire then reads the stored value for the current account.
	 */
	private int lastSeq = -1;

	/**
	 * Account whose seq is held in lastSeq.
	 */
	private String lastSeqAccount = null;


	synchronized private void doRepaire(Context context, ConversationMessage message) {
		MXLog.log("mxpush", "[doRepaire]");
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if(user == null || user.getCurrentIdentity() == null) {
			return ;
		}
		
		DBStoreHelper helper = DBStoreHelper.getInstance(context);
		int seq = message.getSeq();
		String accountKey = String.valueOf(user.getAccount_id());
		if (lastSeq < 0 || !accountKey.equals(lastSeqAccount)) {
			lastSeq = MXPreferenceEngine.getInstance(context).getConversationLastMessageSeq(user.getAccount_id());
			lastSeqAccount = accountKey;
		}
		
		MXLog.log("mxpush","[doRepaire] seq is {} and lastSeq is {}", seq, lastSeq);
		List<Integer> missList = new ArrayList<Integer>();
		// A gap is only checked against a known lastSeq; if preferences also gave -1, nothing is
		// marked missing and lastSeq simply takes this seq. Example: lastSeq 10 and seq 14 check
		// 11, 12 and 13 in the database.
		if (seq - lastSeq > 1 && lastSeq > -1) {
			List<Integer> middleNumberList = getMiddleNumber(lastSeq, seq);

			for(Integer mid : middleNumberList){
				ConversationMessage msg = DBStoreHelper.getInstance(context).queryMessageBySeq(mid, user.getCurrentIdentity().getId());
				if(msg == null){
					missList.add(mid);
				}
			}
			if(!missList.isEmpty()) {
				MXLog.log("mxpush","[MessageRepairer][onNewMessage]middleNumberList is {}", middleNumberList);
				helper.insertMissingMessageSeqs(user.getAccount_id(), missList);
			}
		}

		// A late or repeated message at or below lastSeq leaves it unchanged, but the next line
		// still clears its seq from the missing records, which closes that hole.
		if (seq > lastSeq) {
			lastSeq = seq;
		}
		
		helper.removeMissingMessageSeq(user.getAccount_id(), seq);

		// The refresh callbacks clear this flag, so gaps found while a refresh runs are recorded
		// but start no second request.
		if(!asyncRepairerInprogress && !missList.isEmpty()) {
			pullMissingMessage(context,message);
		}
	}

	public void onNewMessage(Context context, ConversationMessage message) {
		doRepaire(context, message);
	}

	/**
	 * Returns the integers strictly between a and b in ascending order: a=3, b=7 gives count 4 and
	 * the list 4, 5, 6; the list is empty when b is at most a+1.
	 */
	private static List<Integer> getMiddleNumber(int a, int b) {
		List<Integer> result = new ArrayList<Integer>();
		int count = b - a;
		if (count <=1) {
			return result;
		}
		for (int i=0; i < count-1; i++) {
			result.add(a+1+i);
		}
		
		return result;
	}


	//补录新增加的消息，一旦经过其他接口进行插入之后，需要通知MessageRepairer消息的最新Seq
	synchronized public void onNewMessageRecovered(Context context, List<ConversationMessage> cmsgs) {
		// Picks the message with the highest seq; an empty list returns with no change, and
		// lastSeq is only ever raised here, never lowered.
		ConversationMessage last = null;
		for(ConversationMessage cmsg : cmsgs) {
			if(last == null || cmsg.getSeq() > last.getSeq()) {
				last = cmsg;
			}
		}

		if(last == null)
			return ;

		if (last.getSeq() > lastSeq) {
			lastSeq = last.getSeq();
		}
	}

	public void pullMissingMessage(Context context, ConversationMessage message){

		MXLog.log("mxpush","[MessageRepairer][pullMissingMessage]");

		asyncRepairerInprogress = true;

        final long timeStart = System.currentTimeMillis();

		MXKit.getInstance().refreshConversations(context,new WBViewCallBack(context) {
			@Override
			public void success(Object data) {
				asyncRepairerInprogress = false;
				super.success(data);
				MXLog.log("mxpush","[MessageRepairer][pullMissingMessage] refresh conversations succeed and from last seen finished");
				MXLog.log("mxmessage", "[MessageRepairer][pullMissingMessage] android.os.Debug.stopMethodTracing  timeDifis {} ",System.currentTimeMillis() - timeStart);
			}

			@Override
			public void failure(MXError error) {
				asyncRepairerInprogress = false;
				super.failure(error);
				MXLog.log("mxpush","[MessageRepairer][pullMissingMessage] error is {} ",error);
				MXLog.log("mxpush","[MessageRepairer][syncConversationMessage fail and  setFromLastSeenFinished true");
				MXLog.log("mxpush","[MessageRepairer][pullMissingMessage] refresh conversations failed and from last seen finished");
				MXLog.log("mxmessage","[MessageRepairer][failure] android.os.Debug.stopMethodTracing  timeDifis {} ",System.currentTimeMillis() - timeStart);
			}
		},false);
	}
}
