/*
 * Checks the generic requester driven by property, container and trap lines in an inline device
 * text. Properties are read through their type's conversion, factor, offset and mapping, and
 * written back through the reverse conversion. Containers are built from table rows with instance,
 * build and sub expressions, and trap lines fill their message from varbinds and name a component
 * and the properties to reload. Each test builds its own HostSession, so values written in one
 * test do not carry over.
 */
package cmf.psm.v1.fsm.device.src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The generic requester's jobs (property, container and trap lines) and the rules they rest on. */
public class PropertyRequesterTest {

	@Test
	public void propertiesBuildWithAndWithoutABuildExpression() throws Exception {
		// Name has no build expression and is built; FanSpeed reads 0 and fails build=>0, so it is
		// left out; PumpSpeed reads 8, scaled by 0.5 to 4, and is built.
		final HostSession s = new HostSession("property String Name sysName 0\n"
			+ "property Integer FanSpeed fan 0 build=>0\nproperty Integer PumpSpeed pump 0 factor=0.5 build=>0\n"
			+ "sysName.0 = switch-1\nfan.0 = 0\npump.0 = 8\n");
		assertEquals("Device\n  Name = switch-1\n  PumpSpeed = 4\n", s.run("show"));
		assertEquals("device: set sysName.0 = core-1\nName = core-1\n", s.run("set Name core-1"));
	}

	@Test
	public void readConversionOfEveryType() throws Exception {
		// One property per type, each read from the values at the end of the text.
		final HostSession s = new HostSession("property EnumString Up st 1 mapping=1=Up,2=Down,default=Unknown\n"
			+ "property EnumString Other st 3 mapping=1=Up,2=Down,default=Unknown\n"
			+ "property EnumString NoDefault st 2 mapping=1=Up\nproperty EnumMibString MibLabel st 1\n"
			+ "property EnumInt EnumNumber st 1\nproperty Integer Scaled n 7 factor=0.5 offset=10\n"
			+ "property Integer Mapped n 0 mapping=0=off\nproperty Integer NotANumber text 0\n"
			+ "property Float Temperature t 0 factor=0.1 offset=-2\nproperty Percent Load p 0\n"
			+ "property Promille Memory p 0\nproperty String Text text 0\nproperty Counter Errors n 7\n"
			+ "property IpAddress Gateway ip 0\nproperty Time Uptime ticks 0\nproperty HexString Serial text 0\n"
			+ "property MacAddress Mac mac 0\n"
			+ "st.1 = up(1)\nst.2 = down(2)\nst.3 = testing(3)\nn.7 = 7\nn.0 = 0\nt.0 = 415\np.0 = 250\ntext.0 = SN42\n"
			+ "ip.0 = 192.0.2.1\nticks.0 = 9006100\nmac.0 = 00:1A:2B:00:00:01\n");
		// Worked values: 7×0.5+10=13.5 shows as the Integer 13; 415×0.1−2=39.5; Percent 250 gives
		// 2.5 and Promille 250 gives 0.25; 9006100 hundredths are 90061 s, one day plus 3661 s;
		// testing(3) falls to the default Unknown; down(2) with no default shows 2; non-numeric
		// text as Integer shows 0.
		assertEquals("Device\n  Up = Up\n  Other = Unknown\n  NoDefault = 2\n  MibLabel = up\n  EnumNumber = 1\n"
			+ "  Scaled = 13\n  Mapped = off\n  NotANumber = 0\n  Temperature = 39.5\n  Load = 2.5\n  Memory = 0.25\n"
			+ "  Text = SN42\n  Errors = 7\n  Gateway = 192.0.2.1\n  Uptime = 1d 01:01:01\n  Serial = 53:4e:34:32\n"
			+ "  Mac = 00:1a:2b:00:00:01\n", s.run("show"));
	}

	@Test
	public void writeConversionReversesTheRead() throws Exception {
		final HostSession s = new HostSession("property Integer Scaled n 0 factor=0.5 offset=10\n"
			+ "property Float Temperature t 0 factor=0.1 offset=-2\nproperty Percent Load p 0\n"
			+ "property Promille Memory m 0\nproperty EnumString State st 0 mapping=1=Up,2=Down,default=Unknown\n"
			+ "property EnumString Admin ad 0 mapping=1=On,2=Off\n"
			+ "n.0 = 0\nt.0 = 0\np.0 = 0\nm.0 = 0\nst.0 = 1\nad.0 = 1\n");
		// The reverse of the read: (13−10)/0.5 gives 6; only the device line is compared.
		assertEquals("device: set n.0 = 6\n", s.run("set Scaled 13").split("(?<=\n)")[0]);
		// (40+2)/0.1 gives 420.0, and the model then shows 40.0.
		assertEquals("device: set t.0 = 420.0\nTemperature = 40.0\n", s.run("set Temperature 40"));
		assertEquals("device: set p.0 = 350.0\nLoad = 3.5\n", s.run("set Load 3.5"));
		assertEquals("device: set m.0 = 500.0\nMemory = 0.5\n", s.run("set Memory 0.5"));
		// A label is written as the number mapped to it.
		assertEquals("device: set st.0 = 2\nState = Down\n", s.run("set State Down"));
		// Unknown is only the default label, so no device write is printed and the model keeps
		// Down.
		assertEquals("State = Down\n", s.run("set State Unknown"));
		assertEquals("device: set ad.0 = 2\nAdmin = Off\n", s.run("set Admin Off"));
	}

	@Test
	public void deltaFirstReadNextReadAndCounterWrap() throws Exception {
		// A Delta property has no value before its first difference, so the first read is empty.
		final HostSession s = new HostSession("property Delta Octets octets 0\noctets.0 = 100\n");
		assertEquals("", s.value("Octets"));
		// The second output line holds the difference: 150−100 is 50.
		assertEquals("Octets = 50\n", s.run("set Octets 150").split("(?<=\n)")[1]);
		// Reading again with no new value gives a difference of 0.
		assertEquals("0", s.value("Octets"));
		s.run("set Octets 4294967295");
		// Past the 32-bit wrap, 0 after 4294967295 gives 0+4294967296−4294967295 = 1.
		assertEquals("Octets = 1\n", s.run("set Octets 0").split("(?<=\n)")[1]);
		s.run("set Octets 4294967290");
		// Likewise 5 after 4294967290 gives 5+4294967296−4294967290 = 11.
		assertEquals("Octets = 11\n", s.run("set Octets 5").split("(?<=\n)")[1]);
	}

	@Test
	public void containersFromTableRows() throws Exception {
		// Port rows are kept only where ifType is 6, so row 9 is dropped; PortLow is built only
		// where the index is below 2; Row uses an unknown function in its build expression; Plain
		// has no column and goes under Agent.
		final HostSession s = new HostSession("handler PropertyHandlerAgent\n"
			+ "container Port ifIndex,ifType,ifAlias instance=getOidFromEnd(0,1) build=getValue(1)==6 "
			+ "sub=PortIfIndex:getValue(0) sub=PortAlias:getValue(2) sub=PortLow:getValue(0):getValue(0)<2 "
			+ "sub=PortOid:getOid(0) sub=PortTable:getOidFromStart(0,1)\n"
			+ "container Row ifIndex build=bogus(0)==1\ncontainer Plain - parent=Agent\n"
			+ "ifIndex.1 = 1\nifIndex.2 = 2\nifIndex.9 = 9\n"
			+ "ifType.1 = ethernetCsmacd(6)\nifType.2 = ethernetCsmacd(6)\nifType.9 = other(1)\nifAlias.1 = uplink\n");
		// Port 2 has no ifAlias row, so PortAlias appears without a value; Row appears once for
		// each of the three ifIndex rows; Plain appears once.
		assertEquals("Device\n  Agent\n    Plain\n"
			+ "  Port[1]\n    PortIfIndex = 1\n    PortAlias = uplink\n    PortLow = 1\n    PortOid = ifIndex.1\n    PortTable = ifIndex\n"
			+ "  Port[2]\n    PortIfIndex = 2\n    PortAlias\n    PortOid = ifIndex.2\n    PortTable = ifIndex\n"
			+ "  Row\n  Row\n  Row\n", s.run("show"));
	}

	@Test
	public void trapsWithMessageComponentAndReloads() throws Exception {
		// The message takes varbind 0 and 1, and the enum label power(2) is reduced to 2.
		final HostSession s = new HostSession("property String Name sysName 0\nproperty String Place sysLocation 0\n"
			+ "trap coldStart component=Place reload=Name,Place message=Restart at {0}, cause {1}\n"
			+ "sysName.0 = a\nsysLocation.0 = b\n");
		// One reload line is printed for each name in the reload list, in order.
		assertEquals("message: Restart at 100, cause 2\ncomponent: Device/Place\nreload: Device/Name\nreload: Device/Place\n",
			s.run("trap coldStart sysUpTime.0=100 cause.0=power(2)"));
	}

	@Test
	public void trapsThatAreNotDefinedOrNameWhatIsMissing() throws Exception {
		// The component names no property, and the reload list holds an empty entry and an unknown
		// name.
		final HostSession s = new HostSession("property String Name sysName 0\n"
			+ "trap coldStart component=Nope reload=Name,,Nope message=Restart\nsysName.0 = a\n");
		// The unknown component prints none; the empty reload entry prints nothing; the unknown
		// reload name prints none with id -1, which printed() does not strip because its pattern
		// takes digits only.
		assertEquals("message: Restart\ncomponent: none\nreload: Device/Name\nreload: none #-1\n", s.run("trap coldStart"));
		// A trap without a trap line is reported as not handled.
		assertEquals("trap not handled\n", s.run("trap linkDown ifIndex.1=1"));
	}
}
