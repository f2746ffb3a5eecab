package com.ebay.tools.common.util.ui;

import com.ebay.tools.util.Context;
import com.ebay.tools.util.IErrorHandlerSource;
import com.ebay.tools.util.Message;
import com.ebay.tools.util.SafeCalls;
import com.ebay.tools.util.Util;

import java.util.concurrent.Callable;

/**
 *
 * 
 *            A class which wraps a chunk of code for user interaction. To make
 *            sure that error handling makes its way back to the user, the
 *            handler source is pushed onto {@link Context#HANDLERS} while the
 *            action runs, and the doAction(...) method is only executed while
 *            ! {@link #haltForMessages()} holds.
 * 
 * 
 * @param <ActorType>
 *            The the type of the object on which the action is invoked.
 * @param <ResponseType>
 *            The type of the value returned from the action
 * @param <ParameterType>
 *            The type of the parameter passed to the action.
 */

public abstract class ActionHarness<ActorType, ResponseType, ParameterType>
		implements Runnable {
	
	private Message.Kind haltThreshold;
	private IErrorHandlerSource handler;
	private ActorType actor;
	private ParameterType actionParameter;

	/**
	 * @param haltThreshold
	 *            The lowest level at which messages will cause the action not
	 *            to be performed
	 * @param handler
	 *            The source of handlers to use for selectively performed the
	 *            action and while the action is performing.
	 * @param actor
	 *            The object on which the action is to be invoked
	 * @param actionParameter
	 *            The parameter to be passed to the action
	 */
	public ActionHarness(Message.Kind haltThreshold, IErrorHandlerSource handler,
			ActorType actor, ParameterType actionParameter) {
		super();
		this.haltThreshold = haltThreshold;
		this.handler = handler;
		this.actionParameter = actionParameter;
		this.actor = actor;
	}
	
	/**
	 * @return The the lowest level at which messages will cause the action not
	 *         to be performed
	 */
	public Message.Kind getHaltThreshold() {
		return haltThreshold;
	}

	/**
	 * @return The source of the handlers to use for selectively performing the
	 *         action and while performing the action.
	 */
	public final IErrorHandlerSource getHandler() {
		// Final so callers always go through Util.nonNull; subclasses change the source by
		// overriding doGetHandler.
		return Util.nonNull(doGetHandler());
	}

	/**
	 * Actually invokes the action within a safe context, selectively depending
	 * on {@link #haltForMessages()}.
	 */
	@Override
	public final void run() {
		// Read once, so the same source is pushed, used by both calls and popped.
		IErrorHandlerSource handler = getHandler();
		try {
			// The handler source stays pushed while both calls run, so messages raised during the
			// action reach it; the finally block pops it again.
			Context.HANDLERS.push(handler);
			
			// Sink carries values from the action into afterRun. Steps skipped by a halt leave its
			// fields at null and false.
			class Sink {
				ActorType actor;
				ParameterType parameter;
				ResponseType result;
				boolean completedNormally;
			}
			
			final Sink sink = new Sink();
			
			Callable<Object> action = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					beforeRun();
					// Halting is rechecked after each step because beforeRun, getActionParameter
					// and getActor may add messages; any message at or above the threshold stops
					// the chain before doAction.
					if (! haltForMessages()) {
						sink.parameter = getActionParameter();
						if (! haltForMessages()) {
							sink.actor = getActor();
							if (! haltForMessages()) {
								sink.result = doAction(sink.actor, sink.parameter);
								// Set only after doAction returns, so afterRun sees false both
								// when a step halted and when doAction did not return.
								sink.completedNormally = true;
							}
						}
					}
					return null;
				}
			};
			
			SafeCalls.call(action, handler);
			
			// afterRun gets its own call, so it is reached whether or not the action halted.
			Callable<Object> afterRun = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					afterRun(sink.result, sink.actor, sink.parameter, sink.completedNormally);
					return null;
				}
			};
			
			SafeCalls.call(afterRun, handler);
		} finally {
			Context.HANDLERS.pop();
		}
	}

	/**
	 * @param actionParameter The actionParameter to set.
	 */
	public void setActionParameter(ParameterType actionParameter) {
		this.actionParameter = actionParameter;
	}
	
	/**
	 * @param actor The actor to set.
	 */
	public void setActor(ActorType actor) {
		this.actor = actor;
	}
	
	/**
	 * @param haltThreshold
	 *            The haltThreshold to set.
	 */
	public void setHaltThreshold(Message.Kind haltThreshold) {
		this.haltThreshold = haltThreshold;
	}
	
	/**
	 * @param handler The handler to set.
	 */
	public void setHandler(IErrorHandlerSource handler) {
		this.handler = handler;
	}
	
	/**
	 * Called after the action is performed, in its own safe call.
	 * @param result The result of the action, if it completed
	 * @param actor The actor used for the action
	 * @param parameter The parameter used for the action
	 * @param completedNormally Whether the action ran to completion
	 */
	protected void afterRun(ResponseType result, ActorType actor, ParameterType parameter, boolean completedNormally) {
		// default is NOP
	}
	
	/**
	 * Called before the action is performed.
	 * @throws Exception
	 */
	protected void beforeRun() throws Exception {
		// default is NOP
	}
	
	/**
	 * Performs the behavior for this ActionHarness. This is
	 * the safe space all other methods close around.
	 * @param actor The object on which the action is invoked
	 * @param parameter The parameter passed to the action
	 * 
	 * @return The response from the action
	 * 
	 * @throws Exception If the action throws an exception of any kind
	 */
	protected abstract ResponseType doAction(ActorType actor, ParameterType parameter) throws Exception;
	
	/**
	 * @return this returns the value used as the source
	 * of handlers for this actionHarnnes
	 */
	protected IErrorHandlerSource doGetHandler() {
		return handler;
	}

	/**
	 * @return The actionParameter used to initialize this action.
	 */
	protected ParameterType getActionParameter() {
		return actionParameter;
	}

	/**
	 * @return the actor with which this action harness was initialized.
	 */
	protected ActorType getActor() {
		return actor;
	}

	/**
	 * @return Whether the action should be halted because the handler
	 *         source holds messages at or worse than the halt threshold.
	 */
	protected boolean haltForMessages() {
		Message.Kind localThreshold = getHaltThreshold();
		// A null threshold means the action never halts for messages.
		if (localThreshold == null) {
			return false;
		}
		
		IErrorHandlerSource source = getHandler();
		if (source == null) {
			return false;
		}
		
		// A source with no messages never halts the action.
		if (source.isEmpty()) {
			return false;
		}
		
		return Message.MUtil.anyOrWorse(localThreshold, source);
	}
}
