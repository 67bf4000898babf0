// Stand-in for the androidx.databinding runtime, which no registry here serves: the binding
// component type that the app's generated binding classes pass around.
package androidx.databinding;

public interface DataBindingComponent {
}
