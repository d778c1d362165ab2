/**
 * One switch matrix unit: its model and, when the PC drives it, the PC interface and its settings
 * (RS232 {port, baud}, Ethernet {address}, GPIB {address, controller}).
 */
public class SwitchSettings {
	InterfaceFactory.physical_interface_t pc_interface;
	String model;
	String[] isettings;

	public SwitchSettings() {
		this(InterfaceFactory.physical_interface_t.physical_rs232, "964i");
	}

	public SwitchSettings(InterfaceFactory.physical_interface_t pc_interface, String model) {
		this(pc_interface, model, new String[] { "", "" });
	}

	public SwitchSettings(InterfaceFactory.physical_interface_t pc_interface, String model, String[] isettings) {
		this.pc_interface = pc_interface;
		this.model = model;
		this.isettings = isettings;
	}
}
