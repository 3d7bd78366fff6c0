package gov.pr.celepar.framework.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilitarios de reflexao sobre as propriedades dos objetos.
 */
public class Reflexao {

	/**
	 * Lista os metodos get publicos (sem parametros) do objeto, exceto getClass.
	 */
	public static List<Method> listaMetodosGet(Object obj) {
		List<Method> metodos = new ArrayList<Method>();
		for (Method metodo : obj.getClass().getMethods()) {
			// The length check leaves out a method named just "get". getClass is excluded because
			// every object has it. Static getters are skipped too.
			if (metodo.getName().startsWith("get") && metodo.getName().length() > 3
					&& metodo.getParameterTypes().length == 0
					&& !Modifier.isStatic(metodo.getModifiers())
					&& !metodo.getName().equals("getClass")) {
				metodos.add(metodo);
			}
		}
		return metodos;
	}

	/**
	 * Obtem o valor de uma propriedade, que pode ser aninhada com pontos, como "endereco.cidade".
	 * Um valor intermediario nulo resulta em null.
	 */
	public static Object invocaGetAninhado(Object obj, String atributo) throws Exception {
		Object valor = obj;
		// A trailing dot is dropped by split. An empty segment, as in "a..b" or ".a", makes
		// substring throw StringIndexOutOfBoundsException.
		for (String nome : atributo.split("\\.")) {
			if (valor == null) {
				return null;
			}
			String sufixo = nome.substring(0, 1).toUpperCase() + nome.substring(1);
			Method metodo;
			try {
				metodo = valor.getClass().getMethod("get" + sufixo);
			} catch (NoSuchMethodException e) {
				// Boolean properties use the "is" prefix. If neither getter exists, the
				// NoSuchMethodException from this lookup propagates.
				metodo = valor.getClass().getMethod("is" + sufixo);
			}
			valor = metodo.invoke(valor);
		}
		return valor;
	}

	/**
	 * Carrega a classe pelo nome, primeiro pelo class loader da thread (o da aplicacao web).
	 */
	public static Class<?> classForName(String nome) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return Class.forName(nome, true, loader);
			} catch (ClassNotFoundException e) {
				// tenta o class loader do framework
			}
		}
		// Class.forName(nome) uses the loader that loaded Reflexao, that is, the framework's.
		return Class.forName(nome);
	}
}
