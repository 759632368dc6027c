/*
 * Writes one prebuilt frame to the host's socket while holding the host's lock, so frames from
 * concurrent tasks don't interleave; IO and runtime failures go to the host's error callback
 * instead of escaping run.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends Task {
	final byte[] frame;
	final FrameWriter host;

	FrameWriteTask(FrameWriter frameWriter, byte[] frame) {
		this.host = frameWriter;
		this.frame = frame;
	}

	@Override
	public void run() {
		try {
			synchronized (this.host.lock) {
				// A null socket means there is no connection, so the frame is dropped without
				// reporting an error.
				if (host.socket == null) {
					return;
				}

				final OutputStream stream = this.host.socket.getOutputStream();
				stream.write(frame);
				stream.flush();
			}
		} catch (final IOException exception) {
			this.host.callback.onError(exception);
		}
		catch (final RuntimeException ex) {
			this.host.callback.onError(ex);
		}
	}
}
