/*
 * Stand-in for the maker's framework class, which cannot be had here: runs published work on one
 * daemon thread through an LMAX Disruptor ring.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.dsl.Disruptor;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

@Component
public class DisruptorEngine {

	private static final Logger logger = LoggerFactory.getLogger(DisruptorEngine.class);

	private static volatile boolean running;

	private final Disruptor<Slot> disruptor;

	/**
	 * Starts the engine's handler thread; work published from here on runs on it.
	 */
	public DisruptorEngine() {
		disruptor = new Disruptor<>(Slot::new, 1024, runnable -> {
			Thread thread = new Thread(runnable, "disruptor-engine");
			thread.setDaemon(true);
			return thread;
		});
		disruptor.handleEventsWith((slot, sequence, endOfBatch) -> {
			execute(slot.model);
			slot.model = null;
		});
		disruptor.start();
		running = true;
	}

	/**
	 * True while an engine runs.
	 */
	public static boolean isDisruptorInvoke() {
		return running;
	}

	public void publishEvent(DisruptorModel<?> model) {
		disruptor.getRingBuffer().publishEvent((slot, sequence) -> slot.model = model);
	}

	/**
	 * Runs what was published before, then stops the handler thread.
	 */
	@PreDestroy
	public void shutdown() {
		running = false;
		disruptor.shutdown();
	}

	private static <T> void execute(DisruptorModel<T> model) {
		if (model.getContext() != null) {
			MDC.setContextMap(model.getContext());
		}
		try {
			model.getExecution().apply(model.getExecutionInput());
		} catch (RuntimeException e) {
			logger.error("Disruptor execution failed.", e);
		} finally {
			MDC.clear();
		}
	}

	private static class Slot {
		private DisruptorModel<?> model;
	}
}
