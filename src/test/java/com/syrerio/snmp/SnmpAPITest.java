/*
 * Checks SnmpAPI start-up and shutdown: tracing to a file, initializing again after terminate or
 * after a failed bind, and the advance of a learned engine time; each test ends with terminate, so
 * the next one starts uninitialized.
 */
package com.syrerio.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SnmpAPITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startAgent() throws Exception {
		Agent.start();
	}

	@After
	public void terminate() {
		SnmpV1API.terminate();
	}

	private static SnmpPDU getSysName() throws Exception {
		SnmpPDU get = new SnmpPDU();
		get.addVarBind("1.3.6.1.2.1.1.5.0");
		return SnmpSession.open("127.0.0.1", "public", "public", 0, 2000, 16100).send(get);
	}

	@Test
	public void tracesIntoTheFileAndInitializesAgainAfterTerminate() throws Exception {
		File trace = folder.newFile("trace");
		SnmpAPI.initialize(trace.getPath());
		assertTrue(SnmpV1API.isTracing());
		SnmpPDU reply = getSysName();
		assertEquals(0, reply.errorStatus);
		SnmpV1API.stopTrace();
		getSysName();
		String traced = Files.readString(trace.toPath());
		assertTrue(traced, traced.contains("request " + reply.requestId + " to 127.0.0.1:16100"));
		// The next request is sent after stopTrace and must leave no trace line; its id is taken
		// to follow the traced one.
		assertFalse(traced, traced.contains("request " + (reply.requestId + 1)));

		SnmpV1API.terminate();
		SnmpAPI.initialize(6666);
		assertEquals(0, getSysName().errorStatus);
	}

	@Test
	public void aPortInUseFailsAndCanBeTriedAgain() throws Exception {
		// Port 0 binds a free port, so initializing on that port finds it taken and must throw;
		// the later initialize shows the failure does not block a retry.
		try (DatagramSocket taken = new DatagramSocket(0)) {
			SnmpAPI.initialize(taken.getLocalPort());
			fail("initialized on a port in use");
		} catch (SnmpSocketException expected) {
		}
		SnmpAPI.initialize(6666);
		assertEquals(0, getSysName().errorStatus);
	}

	@Test
	public void learnedEngineTimeAdvancesEachSecond() throws Exception {
		SnmpAPI.initialize(6666);
		SnmpV3Timers timers = new SnmpV3Timers(4, 100);
		// 2200 ms leaves room for two one-second ticks, so time 100 must reach at least 102 while
		// the boots count stays at 4.
		Thread.sleep(2200);
		assertEquals(4, timers.getEngineBoots());
		assertTrue(String.valueOf(timers.getEngineTime()), timers.getEngineTime() >= 102);
	}
}
