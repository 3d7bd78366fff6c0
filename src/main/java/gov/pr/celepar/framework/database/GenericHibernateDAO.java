package gov.pr.celepar.framework.database;

import gov.pr.celepar.framework.exception.ApplicationException;
import gov.pr.celepar.framework.util.Reflexao;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import javax.persistence.Transient;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.exception.ConstraintViolationException;

/**
 * Classe Generica (Abstrata) para tratamento de operacoes com base de dados
 * (Insert, Update, List, etc) genericas
 * 
 * @param <T>
 *            Objeto
 * @param <ID>
 *            Tipo da Chave primaria
 */

public abstract class GenericHibernateDAO<T, ID extends Serializable> implements
		GenericDAO<T, ID> {

	/**
	 * Ordenacao Crescente
	 */
	public static final String ORDEM_ASC = "asc";

	/**
	 * Ordenacao Decrescente
	 */
	public static final String ORDEM_DESC = "desc";

	/**
	 * Interface de gerenciamento da sessao Hibernate
	 */
	private HibernateUtilInterface hibernateUtilInterface;

	/**
	 * String que identifica qual sera a configuração do Hibernate
	 */
	private String hibernateConfigAlias;

	/**
	 * Classe do Objeto gerenciado
	 */
	private Class<T> persistentClass;

	/**
	 * Construtor
	 */
	@SuppressWarnings("unchecked")
	public GenericHibernateDAO() {
		// Reads T from the direct superclass, so only a concrete subclass declaring
		// GenericHibernateDAO<X, Y> works. A raw or deeper-generic subclass fails on this cast.
		this.persistentClass = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
	}

	/**
	 * Construtor
	 * 
	 * @param alias
	 */
	public GenericHibernateDAO(String alias) {
		// Runs the default constructor first so the persistent class is resolved before the alias
		// is stored.
		this();
		hibernateConfigAlias = alias;
	}

	/**
	 * Obtem a interface de gerenciamento de acesso a base
	 * 
	 * @return
	 */
	private HibernateUtilInterface getHibernateUtilInterface() {
		// Resolved lazily, once per DAO instance. A null alias selects the factory default
		// configuration.
		if (hibernateUtilInterface == null) {
			if (hibernateConfigAlias == null) {
				hibernateUtilInterface = HibernateUtilFactory.getInstance();
			} else {
				hibernateUtilInterface = HibernateUtilFactory
						.getInstance(hibernateConfigAlias);
			}
		}

		return hibernateUtilInterface;
	}

	/**
	 * Monta a mensagem de erro
	 * 
	 * @return 'Array' com os parametros da mensagem que sera utilizada na
	 *         Excessao
	 */
	private String[] getParamsMsg() {
		// The entity's simple class name becomes the only parameter of every error message.
		return new String[] { getPersistentClass().getSimpleName() };
	}

	/**
	 * Cria a consulta para base (SELECT)
	 * 
	 * @param session
	 *            Sessao Hibernate
	 * @param obj
	 *            Objeto que identifica o SELECT
	 * @return Varias formas de SELECT
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Criteria createCriteria(Session session, final T obj)
			throws Exception {
		return createCriteria(session, obj, false);
	}

	/**
	 * Cria a consulta para base (SELECT)
	 * 
	 * @param session
	 *            Sessao Hibernate
	 * @param obj
	 *            Objeto que identifica o SELECT
	 * @param stringEqual
	 *            Tipo de SELECT, quando for utilizada para campos do tipo
	 *            String. Se true sera um "igual", caso contrario sera um "like"
	 * @return Varias formas de SELECT
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Criteria createCriteria(Session session, final T obj,
			Boolean stringEqual) throws Exception {

		Criteria select = session.createCriteria(getPersistentClass());
		if (obj != null) {
			List<Method> listaMetodos = Reflexao.listaMetodosGet(obj);
			for (Method method : listaMetodos) {
				// Getters marked @Transient are skipped because they do not map to columns.
				if (!method.isAnnotationPresent(Transient.class)) {
					// Only non-null property values become filters. An object with every property
					// null matches all rows.
					Object auxObj = method.invoke(obj);
					if (auxObj != null) {
						String nomeMetodo = method.getName();
						String tipoRetorno = method.getReturnType().getName()
								.toLowerCase();
						// Derives the property from the getter name, e.g. "getNomeUsuario" gives
						// "nomeUsuario". This assumes a three-letter "get" prefix.
						String nomeAtributo = nomeMetodo
								.substring(3, 4).toLowerCase()
								+ nomeMetodo.substring(4);

						// The check is on the lowercased type name's suffix. "java.lang.String"
						// matches, and so does any type whose name ends in "string".
						if (tipoRetorno.endsWith("string")) {
							if (stringEqual) {
								select.add(Expression.eq(nomeAtributo, auxObj));
							} else {
								// Prefix match ignoring case: "Jo" becomes ilike "Jo%".
								select.add(Expression.ilike(nomeAtributo,
										auxObj + "%"));
							}
						} else if (!tipoRetorno.endsWith("set")) {
							// colecoes (Set) sao ignoradas no filtro
							select.add(Expression.eq(nomeAtributo, auxObj));
						}
					}
				}
			}
		}
		return select;
	}

	/**
	 * Obtem a classe do Objeto manipulada
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getPersistentClass() {
		// Fallback for when persistentClass was not set by a constructor.
		if (this.persistentClass == null) {
			this.persistentClass = (Class<T>) ((ParameterizedType) getClass()
					.getGenericSuperclass()).getActualTypeArguments()[0];
		}
		return persistentClass;
	}

	/**
	 * Insere no banco um objeto
	 * 
	 * @param objeto
	 * @throws ApplicationException
	 */
	public void salvar(final T objeto) throws ApplicationException {
		try {
			Session session = getHibernateUtilInterface().currentSession();
			// Every operation closes the session in its finally block, so no session outlives a
			// single call.
			session.save(objeto);
		} catch (ConstraintViolationException cve) {
			// Constraint violations are given code 2 and their own message key. Other failures get
			// code 1.
			throw new ApplicationException(
					"mensagem.erro.genericDAO.salvar.constraint",
					getParamsMsg(), cve, 2);
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.salvar",
					getParamsMsg(), e, 1);
		} finally {
			// An exception thrown from this finally replaces any exception already propagating
			// from the try.
			try {
				getHibernateUtilInterface().closeSession();
			} catch (ConstraintViolationException cve) {
				throw new ApplicationException(
						"mensagem.erro.genericDAO.salvar.constraint",
						getParamsMsg(), cve, 2);
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.salvar",
					getParamsMsg(), e, 1);
			}
		}
	}

	/**
	 * Altera no banco um objeto
	 * 
	 * @param objeto
	 * @throws ApplicationException
	 */
	public void alterar(final T objeto) throws ApplicationException {
		try {
			Session session = getHibernateUtilInterface().currentSession();
			session.update(objeto);
		} catch (ConstraintViolationException cve) {
			throw new ApplicationException(
					"mensagem.erro.genericDAO.alterar.constraint",
					getParamsMsg(), cve, 2);
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.alterar",
					getParamsMsg(), e, 1);
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (ConstraintViolationException cve) {
				throw new ApplicationException(
						"mensagem.erro.genericDAO.alterar.constraint",
						getParamsMsg(), cve, 2);
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.alterar",
					getParamsMsg(), e, 1);
			}
		}
	}

	/**
	 * Deleta no banco um objeto
	 * 
	 * @param objeto
	 * @throws ApplicationException
	 */
	public void excluir(final T objeto) throws ApplicationException {
		try {
			Session session = getHibernateUtilInterface().currentSession();
			session.delete(objeto);
		} catch (ConstraintViolationException cve) {
			throw new ApplicationException(
					"mensagem.erro.genericDAO.excluir.constraint",
					getParamsMsg(), cve, 2);
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.excluir",
					getParamsMsg(), e, 1);
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (ConstraintViolationException cve) {
				throw new ApplicationException(
						"mensagem.erro.genericDAO.excluir.constraint",
						getParamsMsg(), cve, 2);
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.excluir",
					getParamsMsg(), e, 1);
			}
		}
	}

	/**
	 * Obtem um objeto pelo seu identificador (chave primaria?)
	 * 
	 * @param id
	 * @return
	 * @throws ApplicationException
	 */
	@SuppressWarnings("unchecked")
	public T obter(final ID id) throws ApplicationException {
		try {
			Session session = getHibernateUtilInterface().currentSession();
			return (T) session.get(getPersistentClass(), id);
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.obter",
					getParamsMsg(), e, 1);
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.obter",
					getParamsMsg(), e, 1);
			}
		}
	}

	/**
	 * Lista todos os objetos no banco
	 * 
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar() throws ApplicationException {
		// Null page arguments mean no paging.
		return listar((Integer) null, (Integer) null);
	}

	/**
	 * Lista todos os objetos no banco com paginacao
	 * 
	 * @param qtdPagina
	 * @param numPagina
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(Integer qtdPagina, Integer numPagina)
			throws ApplicationException {
		return listar(null, null, qtdPagina, numPagina);
	}

	/**
	 * Lista os objetos com base na instancia enviada do objeto
	 * 
	 * @param objeto
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto) throws ApplicationException {
		return listar(objeto, null);
	}

	/**
	 * Lista os objetos no banco com tratamento de ordenacao
	 * 
	 * @param ordem
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(String[] ordem) throws ApplicationException {
		return listar(null, ordem, null, null);
	}

	/**
	 * Lista os objetos com tratamento de ordenacao e com base na instancia
	 * enviada do objeto
	 * 
	 * @param objeto
	 * @param ordem
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto, String[] ordem)
			throws ApplicationException {
		return listar(objeto, ordem, null, null);
	}

	/**
	 * Lista os objetos com paginacao e com base na instancia enviada do objeto
	 * 
	 * @param objeto
	 * @param qtdPagina
	 * @param numPagina
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto, Integer qtdPagina, Integer numPagina)
			throws ApplicationException {
		return listar(objeto, null, qtdPagina, numPagina);
	}

	/**
	 * Lista os objetos com tratamento de ordenacao, com paginacao e com base na
	 * instancia enviada do objeto
	 * 
	 * @param objeto
	 * @param ordem
	 * @param qtdPagina
	 * @param numPagina
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T objeto, String[] ordem, Integer qtdPagina,
			Integer numPagina) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();
			Criteria select = createCriteria(session, objeto);
			if (ordem != null) {
				// ordem holds property/direction pairs, e.g. {"nome","asc","id","desc"}. An odd
				// length throws, and that is reported as a listing error. Unrecognised directions
				// are skipped.
				for (int i = 0; i < ordem.length; i += 2) {
					if (ordem[i + 1].equalsIgnoreCase(ORDEM_ASC)) {
						select.addOrder(Order.asc(ordem[i]));
					} else if (ordem[i + 1].equalsIgnoreCase(ORDEM_DESC)) {
						select.addOrder(Order.desc(ordem[i]));
					}
				}
			}

			// Paging applies only when both values are given. Pages are 1-based: qtdPagina 10,
			// numPagina 3 gives rows 20 to 29.
			if (qtdPagina != null && numPagina != null) {
				select.setMaxResults(qtdPagina);
				select.setFirstResult((numPagina - 1) * qtdPagina);
			}
			// The list is fetched before the finally closes the session, so lazy associations may
			// be unreadable afterwards.
			return select.list();
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.listar",
					getParamsMsg(), e, 1);
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.listar",
					getParamsMsg(), e, 1);
			}
		}
	}

	/**
	 * Conta a quantidade de objetos do banco
	 * 
	 * @return
	 * @throws ApplicationException
	 */
	public Long buscarQtdLista() throws ApplicationException {
		return buscarQtdLista(null);
	}

	/**
	 * Conta a quantidade de objetos no banco com base na instancia enviada do
	 * objeto
	 * 
	 * @param objeto
	 * @return
	 * @throws ApplicationException
	 */
	public Long buscarQtdLista(final T objeto) throws ApplicationException {
		try {
			Session session = getHibernateUtilInterface().currentSession();
			Criteria select = createCriteria(session, objeto);
			select.setProjection(Projections.rowCount());
			// Assumes rowCount returns an Integer. A Long result would throw ClassCastException,
			// which is reported as a listing error.
			return new Long((Integer) select.uniqueResult());
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.listar",
					getParamsMsg(), e, 1);
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.listar",
					getParamsMsg(), e, 1);
			}
		}
	}

	/**
	 * Verifica a existencia do objeto com base na instancia enviada do objeto
	 * 
	 * @param objeto
	 * @return
	 * @throws ApplicationException
	 */
	public Boolean verificarExistencia(final T objeto)
			throws ApplicationException {
		// A null object is rejected because it would build an unfiltered query that matches any
		// row.
		if (objeto == null) {
			IllegalArgumentException iae = new IllegalArgumentException(
					"Valor nulo foi passado como parâmetro ao método.");
			throw new ApplicationException(
					"mensagem.erro.genericDAO.existe", getParamsMsg(), iae,
					1);
		}
		try {
			Session session = getHibernateUtilInterface().currentSession();
			// Uses exact string equality rather than the prefix match that listar uses.
			Criteria select = createCriteria(session, objeto, true);
			select.setProjection(Projections.rowCount());
			return new Boolean((Integer) select.uniqueResult() > 0);
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.existe",
					getParamsMsg(), e, 1);
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				throw new ApplicationException("mensagem.erro.genericDAO.existe",
					getParamsMsg(), e, 1);
			}
		}
	}

}
