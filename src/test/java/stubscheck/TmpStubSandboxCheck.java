package stubscheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

@RunWith(Suite.class)
@Suite.SuiteClasses({ TmpStubSandboxCheck.A.class, TmpStubSandboxCheck.B.class })
public class TmpStubSandboxCheck {
	static String post() throws Exception {
		HttpPost p = new HttpPost("https://api.moviesite.example/api/newssearch");
		p.setEntity(new StringEntity("[{\"search\":\"star\",\"language\":\"english\",\"page\":\"1\"}]"));
		return EntityUtils.toString(new DefaultHttpClient().execute(p).getEntity());
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public static class A {
		@Test
		public void a() throws Exception {
			StubServer s = StubServer.start();
			assertTrue(s == StubServer.start());
			int before = s.hits("/api/newssearch");
			assertTrue(post().startsWith("{\"star\":[{\"id\":\"101\""));
			assertEquals(before + 1, s.hits("/api/newssearch"));
			System.out.println("A loader " + StubServer.class.getClassLoader() + " hits " + s.hits("/api/"));
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class B {
		@Test
		public void b() throws Exception {
			StubServer s = StubServer.start();
			int before = s.hits("/api/newssearch");
			assertTrue(post().startsWith("{\"star\":[{\"id\":\"101\""));
			assertEquals(before + 1, s.hits("/api/newssearch"));
			System.out.println("B loader " + StubServer.class.getClassLoader() + " hits " + s.hits("/api/"));
		}
	}
}
