package zennotec.launcher.orbitui.ui.customs;

/** A section of the app list (PInfo.sections). */
public class Section {
}
